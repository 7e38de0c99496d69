// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
package com.xiangzi.libcommon

import android.app.Application

class AppGlobals {
    companion object {
        /**
         * The running application, as the framework's ActivityThread holds it.
         */
        fun getApplication(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}
