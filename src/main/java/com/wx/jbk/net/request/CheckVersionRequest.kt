package com.wx.jbk.net.request

import com.xiangzi.libcommon.AppGlobals

class CheckVersionRequest {
    var position: Long = 0

    // the installed version, for the server to tell whether an update is due
    var versioncode: Long = AppGlobals.getApplication().let {
        it.packageManager.getPackageInfo(it.packageName, 0).longVersionCode
    }
}
