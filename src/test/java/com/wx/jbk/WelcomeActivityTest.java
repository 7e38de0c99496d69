/*
 * Robolectric tests of the splash screen's start sequence against FakeBackend: the version check,
 * then login, then the next screen. Each test sets canned JSON replies per endpoint, grants the
 * permissions or withholds them, and launches the activity from a launcher intent. It then polls
 * the main looper with waitFor, because the requests run on other threads. The assertions cover
 * the requests sent, the values saved in app_config and MyApplication, the dialogs and toasts
 * shown, and which screen opens.
 */
package com.wx.jbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.wx.jbk.activity.LoginActivity;
import com.wx.jbk.activity.MainActivity;
import com.wx.jbk.activity.WebActivity;
import com.wx.jbk.activity.WelcomeActivity;
import com.wx.jbk.base.MyApplication;
import com.wx.jbk.net.AppUrl;
import com.xiangzi.libcommon.permission.JkCheckPermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * A minimal successful version reply: ret_code 1, an aes key and a privacy URL that must end
     * up stored, and isupdate 0 so that login follows.
     */
    static final String VERSION_OK = "{\"ret_code\":\"1\",\"aes\":\"key1\",\"privacyurl\":\"http://p/privacy\",\"isupdate\":0}";
    /**
     * The permissions start() grants; the refusal test passes the same array back with the first
     * one denied.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh server per test. It binds app_host's port, so the close in tearDown must run before
     * the next test binds that port again.
     */
    FakeBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new FakeBackend();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms, about 10 s. Each round drains the main looper so that callbacks
        // posted from network threads run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails with a message instead of passing
        // unnoticed.
        assertTrue("timed out", done.getAsBoolean());
    }

    ActivityController<WelcomeActivity> launch(String version, String login) {
        // A null reply leaves the path unset, so FakeBackend answers 500; an empty string gives an
        // empty 200 reply instead.
        if (version != null) backend.replies.put(AppUrl.APP_CHECK_VERSION, version);
        if (login != null) backend.replies.put(AppUrl.APP_LOGIN_URL, login);
        // MAIN plus LAUNCHER, as the home screen sends; secondSplashFromTheLauncherClosesItself
        // depends on this intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, launcher);
    }

    WelcomeActivity start(String version, String login) {
        // Granted before setup, so the activity finds every permission already held.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return launch(version, login).setup().get();
    }

    static Intent nextScreen(WelcomeActivity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Peeks first so the intent stays queued while polling, then takes it.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void checksVersionThenLogsInToTheMainPage() throws Exception {
        // The login reply sets a token, the feedback text, a share guide with only maskTopPic, and
        // a user type.
        WelcomeActivity activity = start(VERSION_OK, "{\"ret_code\":\"1\",\"jump\":0,\"token\":\"t1\",\"feedback_desc\":\"fb\","
                + "\"shareGuideItem\":{\"isShowGuide\":1,\"maskTopPic\":\"top\"},\"userupTypeinfo\":{\"typeid\":3,\"typename\":\"A\"}}");

        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        // The splash finishes itself when it opens the main page, unlike the web page and login
        // routes below.
        assertTrue(activity.isFinishing());
        String check = backend.requests.get(0);
        // The version check is the first request: it carries an sppid query parameter and position
        // 1 in its JSON body.
        assertTrue(check, check.startsWith(AppUrl.APP_CHECK_VERSION + "?sppid=") && check.contains("\"position\":1"));
        // The second request is login, and its body carries device fields such as mobilemode.
        assertTrue(backend.requests.get(1).contains("\"mobilemode\":"));
        assertEquals("key1", app.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("aes_key", null));
        assertEquals("http://p/privacy", app.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("privacy_url", null));
        assertEquals("fb", MyApplication.feedback_desc);
        assertEquals("top", MyApplication.showArticleListGuideMaskTopPic);
        // maskBottomPic is missing from the reply, yet the static holds the four-letter string
        // "null", not a Java null.
        assertEquals("null", MyApplication.showArticleListGuideMaskBottomPic);
        // typeid 3 from userupTypeinfo ends up in mCityTypeId.
        assertEquals(3, MyApplication.mCityTypeId);
    }

    @Test
    public void failedVersionRequestShowsExitDialog() throws Exception {
        // No replies are set, so the version check gets HTTP 500.
        start(null, null);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ExitTipDialog falls back to its default text when it is given no message.
        assertEquals("网络连接失败，请检查网络后重试", dialogText(dialog, R.id.tv_content));
        assertNotNull(dialog.findViewById(R.id.tv_cancle));
    }

    @Test
    public void emptyVersionReplyShowsExitDialog() throws Exception {
        start("", null);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle));
        // Only the version request went out; login was never tried.
        assertEquals(1, backend.requests.size());
    }

    @Test
    public void otherRetCodeShowsTheServerMessage() throws Exception {
        // ret_code 0 with a msg: the server's message is shown as a toast, and no login request
        // follows.
        start("{\"ret_code\":\"0\",\"msg\":\"版本已停用\"}", null);

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("版本已停用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.requests.size());
    }

    @Test
    public void refusedPermissionsOpenSettingsAndAskAgainOnReturn() throws Exception {
        // The permissions are not granted here, so the activity asks for them through
        // JkCheckPermissionUtil's fragment.
        ActivityController<WelcomeActivity> controller = launch(VERSION_OK, null).setup();
        WelcomeActivity activity = controller.get();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(JkCheckPermissionUtil.FRAGMENT_TAG) != null);
        android.app.Fragment asked = activity.getFragmentManager().findFragmentByTag(JkCheckPermissionUtil.FRAGMENT_TAG);
        // Answers the pending request as if the first permission were refused; 0 is
        // PERMISSION_GRANTED for the other three.
        asked.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Skips any other started intents until the app-details settings screen appears.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()))
            settings = shadowOf(activity).getNextStartedActivity();
        // The package: URI names this app's own settings page.
        assertEquals("package:com.wx.jbk", settings.getDataString());
        // A pause and resume stands for coming back from settings; the activity must ask again,
        // which shows up as a new fragment instance.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment askedAgain = activity.getFragmentManager().findFragmentByTag(JkCheckPermissionUtil.FRAGMENT_TAG);
        assertTrue(askedAgain != null && askedAgain != asked);
    }

    @Test
    public void noNetworkAtUpdateCheckShowsExitDialog() throws Exception {
        // Removes the active network entirely; the test then expects the exit dialog after exactly
        // one request has reached the backend.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(VERSION_OK, null);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle));
        assertEquals(1, backend.requests.size());
    }

    @Test
    public void outdatedVersionShowsUpdateDialogAndLogsInWhenClosed() throws Exception {
        // isupdate 1 brings up the update dialog before any login request.
        WelcomeActivity activity = start("{\"ret_code\":\"1\",\"isupdate\":1,\"updatemsg\":\"新版本\",\"downurl\":\"http://d/app.apk\"}",
                "{\"ret_code\":\"1\",\"jump\":0,\"token\":\"t1\"}");

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本", shadowOf(dialog).getMessage().toString());
        assertEquals(1, backend.requests.size());
        // Closing the dialog lets startup go on through login to the main page.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void jumpOneOpensTheWebPage() throws Exception {
        // jump 1 opens jumpurl in the web page, and the splash stays open.
        WelcomeActivity activity = start(VERSION_OK, "{\"ret_code\":\"1\",\"jump\":1,\"jumpurl\":\"http://h/page\"}");

        Intent web = nextScreen(activity);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://h/page", web.getStringExtra(WebActivity.EXTRA_URL));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void jumpTwoShowsNoticeAndCountsDownToRestart() throws Exception {
        // jump 2 with a 3 s countDown shows the HTML notice and runs the counter on the main
        // looper's clock.
        WelcomeActivity activity = start(VERSION_OK, "{\"ret_code\":\"1\",\"jump\":2,\"noticeContent\":\"<b>维护中</b>\","
                + "\"noticeSecondTitle\":\"公告\",\"countDown\":3}");
        View countDown = activity.findViewById(R.id.ll_count_down);
        TextView countDownText = activity.findViewById(R.id.tv_count_down);

        waitFor(() -> countDown.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView_notice).getVisibility());
        // The b tags are rendered as markup, so only the inner text remains.
        assertEquals("维护中", ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
        assertEquals("公告", ((TextView) activity.findViewById(R.id.tv_notice_second_title)).getText().toString());
        // The 3 seconds appear in hh:mm:ss form, 00:00:03, before the fixed suffix, and the row
        // cannot be clicked yet.
        assertEquals("00:00:03即可进入App", countDownText.getText().toString());
        assertFalse(countDown.isEnabled());
        // Four seconds of looper time outlast the 3 s countdown; after that, the row becomes
        // clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("App已开放，点击重启", countDownText.getText().toString());
        assertTrue(countDown.isEnabled());
        countDown.performClick();
        // The click restarts the splash screen itself.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void loginNeededWithoutTokenOpensTheLoginPage() throws Exception {
        // needlogin 1 with no token sends the user to the login page, and the splash stays open.
        WelcomeActivity activity = start(VERSION_OK, "{\"ret_code\":\"1\",\"jump\":0,\"needlogin\":1,\"userid\":\"7\"}");

        assertEquals(LoginActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyLoginReplyToastsAndOpensTheLoginPage() throws Exception {
        // An empty 200 login reply counts as no user data: a toast appears, then the login page
        // opens.
        WelcomeActivity activity = start(VERSION_OK, "");

        assertEquals(LoginActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals("登录失败:获取用户数据为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondSplashFromTheLauncherClosesItself() throws Exception {
        ActivityController<WelcomeActivity> controller = launch(VERSION_OK, null);
        // Not the task root before setup, as when the launcher starts the splash on top of an
        // existing task.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();

        assertTrue(controller.get().isFinishing());
        // A short real wait gives any stray request time to arrive before checking that none was
        // made.
        Thread.sleep(300);
        assertTrue(backend.requests.isEmpty());
    }
}
