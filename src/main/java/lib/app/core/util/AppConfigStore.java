/*
 * Static setters that each write one string under a fixed key in the private app_config
 * preferences. Nothing here reads the values back; the tests read aes_key and privacy_url straight
 * from the file.
 */
package lib.app.core.util;

import android.content.Context;

import com.xiangzi.libcommon.AppGlobals;

/**
 * The server's configuration, kept in the SharedPreferences file "app_config".
 */
public class AppConfigStore {
    public static final String PREFS = "app_config";

    /**
     * The preferences are fetched from the application on each call. apply() updates memory at
     * once and writes to disk in the background, so a later read in the same process sees the
     * value.
     */
    private static void put(String key, String value) {
        AppGlobals.Companion.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static void setAesKey(String value) {
        put("aes_key", value);
    }

    public static void setPrivacyUrl(String value) {
        put("privacy_url", value);
    }

    public static void setAgreementUrl(String value) {
        put("agreement_url", value);
    }

    public static void setAboutUsUrl(String value) {
        put("about_us_url", value);
    }

    public static void setWithdrawUrl(String value) {
        put("withdraw_url", value);
    }

    public static void setSignPageUrl(String value) {
        put("sign_page_url", value);
    }

    public static void setActiveNoticeUrl(String value) {
        put("active_notice_url", value);
    }

    public static void setPackageName(String value) {
        put("package_name", value);
    }
}
