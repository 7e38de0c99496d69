/*
 * Reads the telephony device id through the deprecated TelephonyManager call. A null id and a
 * refused permission both turn into an empty string.
 */
package lib.device.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.xiangzi.libcommon.AppGlobals;

public class DeviceIdUtils {
    /**
     * The telephony device id, or "" where the system refuses it.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId() {
        try {
            TelephonyManager manager = (TelephonyManager) AppGlobals.Companion.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            // The SecurityException comes without READ_PHONE_STATE, and on recent Android releases
            // it comes for ordinary apps even with that permission.
            return "";
        }
    }
}
