/*
 * The version-check reply: an aes key and page URLs, which the tests expect stored in app_config,
 * plus the update flag, message and download link.
 */
package com.wx.jbk.net.response

class CheckVersionResponse : BaseResponse() {
    var aes: String? = null
    var privacyurl: String? = null
    var agreementurl: String? = null
    var aboutUsUrl: String? = null
    var withdrawurl: String? = null
    var signPageUrl: String? = null
    var activeNoticeUrl: String? = null

    // 1: this version is out of date
    var isupdate = 0
    var updatemsg: String? = null
    var downurl: String? = null
}
