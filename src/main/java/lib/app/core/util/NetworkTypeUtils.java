/*
 * Turns the active network into a short label, reusing the lookup from NetworkStateUtils with the
 * caller's context.
 */
package lib.app.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypeUtils {
    /**
     * WIFI, or the mobile network's kind (LTE, NR, ...), or NONE.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkStateUtils.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // For a network that is not Wi-Fi, the subtype name is returned unchanged, for example LTE
        // on a 4G cellular link.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
    }
}
