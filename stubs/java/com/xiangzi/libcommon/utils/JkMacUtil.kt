// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
package com.xiangzi.libcommon.utils

import android.content.Context
import android.net.wifi.WifiManager
import com.xiangzi.libcommon.AppGlobals

class JkMacUtil {
    /**
     * The Wi-Fi MAC address as the system reports it.
     */
    @Suppress("DEPRECATION")
    fun getMac(): String? {
        val wifi = AppGlobals.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifi.connectionInfo?.macAddress
    }

    companion object {
        private val instance = JkMacUtil()

        @JvmStatic
        fun get() = instance
    }
}
