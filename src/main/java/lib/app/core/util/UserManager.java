/*
 * A single shared instance over the private "user" preferences. saveLoginInfo stores a login
 * reply; needLogin and hasLoggedIn read back what it stored.
 */
package lib.app.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wx.jbk.net.response.UserLoginResponse;
import com.xiangzi.libcommon.AppGlobals;

/**
 * The saved login, in the SharedPreferences file "user".
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call; the platform returns the same preferences object for the same name
     * within a process.
     */
    private SharedPreferences prefs() {
        return AppGlobals.Companion.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void saveLoginInfo(UserLoginResponse response) {
        // needlogin 1 is stored as true; 0, a missing value or any other number is stored as
        // false.
        prefs().edit()
                .putString("userid", response.getUserid())
                .putString("token", response.getToken())
                .putBoolean("needlogin", response.getNeedlogin() == 1)
                .apply();
    }

    public boolean needLogin() {
        return prefs().getBoolean("needlogin", false);
    }

    public boolean hasLoggedIn() {
        // A missing or empty token counts as not logged in. putString with a null token removes
        // the key, so a reply without a token also reads as logged out.
        return !TextUtils.isEmpty(prefs().getString("token", null));
    }
}
