// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
@file:Suppress("DEPRECATION")

package com.xiangzi.libcommon.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle
import com.xiangzi.libcommon.permission.callback.IJkPermissionCallback

object JkCheckPermissionUtil {
    const val FRAGMENT_TAG = "jk_permission"

    /**
     * Granted at once when every permission is held; otherwise the system asks the user, through a
     * headless fragment that receives the answer.
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>, callback: IJkPermissionCallback) {
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onReqGranted()
            return
        }
        val fragment = PermissionFragment()
        fragment.permissions = permissions
        fragment.callback = callback
        activity.fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow()
    }

    class PermissionFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var callback: IJkPermissionCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestPermissions(permissions, 1)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            fragmentManager.beginTransaction().remove(this).commit()
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                callback?.onReqGranted()
            else
                callback?.onReqDenied()
        }
    }
}
