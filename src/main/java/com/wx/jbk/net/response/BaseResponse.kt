/*
 * Fields common to every reply; the tests treat ret_code "1" as success.
 */
package com.wx.jbk.net.response

open class BaseResponse {
    var ret_code: String? = null
    var msg: String? = null
}
