/*
 * Device details posted with the login request; every field is a nullable string that starts as
 * null.
 */
package com.wx.jbk.net.request

class UserLoginRequest {
    var sysver: String? = null
    var imei: String? = null
    var mac: String? = null
    var androidid: String? = null
    var networktype: String? = null
    var operator: String? = null
    var mobilemode: String? = null
    var mobilebrand: String? = null
    var sim: String? = null
}
