// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
package com.xiangzi.libcommon.utils

import android.util.Log

object JkLogUtils {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
