// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
package com.xiangzi.libcommon.utils

import android.view.Gravity
import android.widget.Toast
import com.xiangzi.libcommon.AppGlobals

object JkToastUtils {
    @JvmStatic
    fun showCenterToast(msg: String?) {
        val toast = Toast.makeText(AppGlobals.getApplication(), msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
