// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
package com.xiangzi.libcommon.permission.callback

interface IJkPermissionCallback {
    fun onReqGranted()

    fun onReqDenied()
}
