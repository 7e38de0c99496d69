// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
package com.xiangzi.libcommon.utils

import android.content.pm.PackageManager
import com.xiangzi.libcommon.AppGlobals

object JkPackageUtils {
    /**
     * Whether the app with this package name is installed.
     */
    fun checkApkExits(packageName: String): Boolean = try {
        AppGlobals.getApplication().packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
