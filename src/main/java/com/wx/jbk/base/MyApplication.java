/*
 * Process-wide static values taken from the login reply for other screens to read. They live only
 * in memory and are not saved across restarts.
 */
package com.wx.jbk.base;

import android.app.Application;

public class MyApplication extends Application {
    // 分享引导, filled at login
    public static int showArticleListGuide;
    public static String showArticleListGuideMaskTopPic;
    public static String showArticleListGuideMaskBottomPic;
    public static String showArticleListGuideUserCenterPop;

    public static int mCityTypeId;
    public static String mCityTypeName;

    public static String feedback_desc;
}
