// Stand-in for the com.xiangzi jklib SDK (not served): only the members this app calls.
package com.xiangzi.jklib

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.xiangzi.libcommon.AppGlobals
import com.xiangzi.libcommon.utils.JkLogUtils
import com.xiangzi.libcommon.utils.JkPhoneUtils

object JkCore {
    private val mainModule = JkMainModule()

    @JvmStatic
    fun getJkMainModule() = mainModule

    class JkMainModule {
        /** Whether the phone-state permission that device info needs is held. */
        fun hasNeedPermission(activity: Activity) =
            activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

        fun getMobileInfo(): Map<String, String?> {
            val mobileInfo = mapOf(
                "model" to Build.MODEL,
                "brand" to Build.BRAND,
                "sysver" to Build.VERSION.RELEASE,
                "androidid" to JkPhoneUtils.readAndroidId(),
                "package" to AppGlobals.getApplication().packageName
            )
            JkLogUtils.i("JkCore", "mobile info: $mobileInfo")
            return mobileInfo
        }

        fun requestPermission(activity: Activity) {
            activity.requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 2)
        }
    }
}
