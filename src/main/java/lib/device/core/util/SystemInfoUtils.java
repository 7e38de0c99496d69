/*
 * Returns the user-visible Android release name from Build.VERSION.RELEASE.
 */
package lib.device.core.util;

import android.os.Build;

public class SystemInfoUtils {
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
