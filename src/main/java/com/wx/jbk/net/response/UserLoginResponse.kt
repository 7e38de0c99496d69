/*
 * The login reply. It carries the token and login flag that UserManager saves, and jump, notice
 * and countDown, which decide what the splash does next. It also nests the share-guide and
 * user-type objects that end up in MyApplication.
 */
package com.wx.jbk.net.response

class UserLoginResponse : BaseResponse() {
    var userid: String? = null
    var token: String? = null

    // 1: this account has to log in
    var needlogin = 0
    var packageName: String? = null
    var shareGuideItem: ShareGuideItem? = null
    var userupTypeinfo: UserupTypeinfo? = null
    var feedback_desc: String? = null

    // 1: open jumpurl, 2: show the notice
    var jump = 0
    var jumpurl: String? = null
    var noticeContent: String? = null
    var noticeSecondTitle: String? = null

    // seconds
    var countDown: Long = 0

    class ShareGuideItem {
        /**
         * Pins the Java getter name to getIsShowGuide; otherwise Kotlin would name the getter
         * isShowGuide, because the property starts with "is".
         */
        @get:JvmName("getIsShowGuide")
        var isShowGuide = 0
        var maskTopPic: String? = null
        var maskBottomPic: String? = null
        var userCenterPop: String? = null
    }

    class UserupTypeinfo {
        var typeid = 0
        var typename: String? = null
    }
}
