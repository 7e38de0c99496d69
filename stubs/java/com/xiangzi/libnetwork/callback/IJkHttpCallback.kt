// Stand-in for the com.xiangzi libnetwork library (not served): only the members this app calls.
package com.xiangzi.libnetwork.callback

interface IJkHttpCallback {
    fun onReqFailed(errorMessage: String)

    fun onReqSuccess(s: String)
}
