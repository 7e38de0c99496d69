/*
 * Backend endpoint paths, relative to the host that getHOST reads. FakeBackend matches requests
 * against these same strings.
 */
package com.wx.jbk.net;

import com.wx.jbk.R;
import com.xiangzi.libcommon.AppGlobals;

public class AppUrl {
    public static final String APP_CHECK_VERSION = "app/checkVersion";
    public static final String APP_LOGIN_URL = "app/login";

    /**
     * The backend, from the string resource app_host.
     */
    public static String getHOST() {
        return AppGlobals.Companion.getApplication().getString(R.string.app_host);
    }
}
