/*
 * Reports whether the active network is connected. activeNetwork is package-private so that
 * NetworkTypeUtils shares the same lookup.
 */
package lib.app.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiangzi.libcommon.AppGlobals;

public class NetworkStateUtils {
    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork(AppGlobals.Companion.getApplication());
        // getActiveNetworkInfo gives null when there is no active network, and that counts as not
        // connected.
        return info != null && info.isConnected();
    }
}
