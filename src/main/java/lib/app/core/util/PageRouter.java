/*
 * A single shared instance that starts app screens from a given activity. Only the web page gets
 * data: its URL travels in WebActivity.EXTRA_URL.
 */
package lib.app.core.util;

import android.app.Activity;
import android.content.Intent;

import com.wx.jbk.activity.LoginActivity;
import com.wx.jbk.activity.MainActivity;
import com.wx.jbk.activity.WebActivity;

public class PageRouter {
    private static final PageRouter INSTANCE = new PageRouter();

    public static PageRouter getInstance() {
        return INSTANCE;
    }

    public void openWebPage(Activity activity, String url) {
        // The extra key comes from WebActivity itself, so the key written here and the key read in
        // its onCreate stay the same.
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra(WebActivity.EXTRA_URL, url));
    }

    public void openLoginPage(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void openMainPage(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
