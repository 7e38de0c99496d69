// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
package com.xiangzi.libcommon.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.xiangzi.libcommon.AppGlobals

object JkPhoneUtils {
    private fun telephony() =
        AppGlobals.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    @JvmStatic
    fun readAndroidId(): String? =
        Settings.Secure.getString(AppGlobals.getApplication().contentResolver, Settings.Secure.ANDROID_ID)

    @JvmStatic
    fun getSimOperatorName(): String? = telephony().simOperatorName

    @JvmStatic
    fun getSimOperator(): String? = telephony().simOperator

    @JvmStatic
    fun getMobileModel(): String = Build.MODEL

    @JvmStatic
    fun getMobileBrand(): String = Build.BRAND
}
