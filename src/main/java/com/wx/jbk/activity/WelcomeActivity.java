/*
 * Runs the launch screen, which checks the app version with the server, stores the returned AES
 * key and page URLs, asks for runtime permissions, offers an update and then logs in with device
 * details. Control passes through a chain of callbacks: onCreateAfter calls checkVersion, a
 * successful version reply calls requestPermissions, granted permissions call checkUpdate, and
 * checkUpdate (directly or when the update dialog is dismissed) calls login. Depending on the jump
 * code in the login reply, the screen opens a web page, shows a timed notice, or saves the login
 * and goes on through jumpToMain. checkVersionResponse carries the version reply from checkVersion
 * to checkUpdate, and permissionDenied links a refused permission request to the retry in
 * onResume. A failed request or a lost connection ends in the exit dialog.
 */
package com.wx.jbk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wx.jbk.R;
import com.wx.jbk.base.BaseActivity;
import com.wx.jbk.base.MyApplication;
import com.wx.jbk.net.AppUrl;
import com.wx.jbk.net.NetActionHelper;
import com.wx.jbk.net.request.CheckVersionRequest;
import com.wx.jbk.net.request.UserLoginRequest;
import com.wx.jbk.net.response.CheckVersionResponse;
import com.wx.jbk.net.response.UserLoginResponse;
import com.xiangzi.jklib.JkCore;
import com.xiangzi.libcommon.AppGlobals;
import com.xiangzi.libcommon.permission.JkCheckPermissionUtil;
import com.xiangzi.libcommon.permission.callback.IJkPermissionCallback;
import com.xiangzi.libcommon.utils.JkLogUtils;
import com.xiangzi.libcommon.utils.JkMacUtil;
import com.xiangzi.libcommon.utils.JkPhoneUtils;
import com.xiangzi.libcommon.utils.JkToastUtils;
import com.xiangzi.libnetwork.callback.IJkHttpCallback;
import com.xiangzi.libnetwork.processor.impl.JkHttpProcessor;

import lib.app.core.dialog.ExitTipDialog;
import lib.app.core.dialog.UpdateDialog;
import lib.app.core.util.AppConfigStore;
import lib.app.core.util.NetworkStateUtils;
import lib.app.core.util.NetworkTypeUtils;
import lib.app.core.util.PageRouter;
import lib.app.core.util.SignUtils;
import lib.app.core.util.TimeFormatUtils;
import lib.app.core.util.UserManager;
import lib.device.core.util.DeviceIdUtils;
import lib.device.core.util.SystemInfoUtils;

import java.util.WeakHashMap;

/**
 * Launch screen whose start-up steps only run in sequence through the network and permission
 * callbacks below, so each step depends on the one before it having succeeded.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Notice countdown in whole seconds, taken from the login reply when jump is 2.
     */
    public long countDown;
    public CountDownTimer countDownTimer;
    public LinearLayout countDownLayout;
    public TextView countDownText;
    /**
     * Set by a successful checkVersion and read later by checkUpdate; stays null until that reply
     * arrives.
     */
    public CheckVersionResponse checkVersionResponse;
    /**
     * Runtime permissions asked for on Android M and above before the update check and login.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @Override
    public int onLayoutView() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        // The status bar stays transparent until a notice page recolours it in login.
        initStatusBar(android.R.color.transparent);
        try {
            // A second copy of this screen that was started from the launcher as MAIN finishes at
            // once, so the start-up sequence does not run twice over a task that already exists.
            if (!isTaskRoot()) {
                Intent wxIntent = getIntent();
                String wxAction = wxIntent.getAction();
                if (wxIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && wxAction.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkVersion();

        noticeScrollView = findViewById(R.id.scrollView_notice);

        countDownLayout = findViewById(R.id.ll_count_down);
        countDownText = findViewById(R.id.tv_count_down);
        // The countdown button is the way out of the notice page and works only after the timer
        // has re-enabled it.
        countDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP restarts this screen, so the version check and login run
                // again from the beginning.
                Intent i = new Intent(WelcomeActivity.this, WelcomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        noticeContentView = findViewById(R.id.tv_notice);
        noticeSecondTitleView = findViewById(R.id.tv_notice_second_title);
    }

    /**
     * Set when permissions are refused and the system settings page is opened; onResume reads it
     * to ask again once the user returns.
     */
    public boolean permissionDenied = false;

    @Override
    protected void onDestroy() {
        // The notice count-down would otherwise keep ticking and hold this screen until it ends.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before asking again, so each trip to settings produces one retry and
        // not one on every resume.
        if (permissionDenied){
            permissionDenied = false;
            requestPermissions();
        }
    }

    public final void requestPermissions() {
        // Below Android M, permissions are granted at install time, so the else branch goes
        // straight to device info and the update check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JkCheckPermissionUtil.requestPermissions(this, permissions, new IJkPermissionCallback() {
                @Override
                public void onReqGranted() {
                    if (JkCore.getJkMainModule().hasNeedPermission(WelcomeActivity.this))
                        JkCore.getJkMainModule().getMobileInfo();
                    else
                        JkCore.getJkMainModule().requestPermission(WelcomeActivity.this);

                    // checkUpdate runs whichever branch the main module took above.
                    checkUpdate();
                }

                @Override
                public void onReqDenied() {
                    // The user is sent to this app's details page in system settings; onResume
                    // repeats the request when they come back.
                    permissionDenied = true;
                    Toast.makeText(WelcomeActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
                            Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(i);
                }
            });
        } else {
            JkCore.getJkMainModule().getMobileInfo();
            checkUpdate();
        }
    }

    public final void checkVersion() {
        CheckVersionRequest request = new CheckVersionRequest();
        request.setPosition(1L);
        // The request is serialised to JSON and signed separately; post receives the signature and
        // the JSON body in two different maps.
        String data_json = new Gson().toJson(request);
        String signature = SignUtils.sign(request);

        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("sppid", signature);

        WeakHashMap<String, Object> other = new WeakHashMap<>();
        other.put("", data_json);

        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_CHECK_VERSION, param, other, new IJkHttpCallback() {
            @Override
            public void onReqFailed(String errorMessage) {
                JkLogUtils.i("TAG", "检查更新返回error: " + errorMessage);
                // A network failure of the version check offers only the exit dialog, and none of
                // the later start-up steps run.
                showExitDialog("");
            }

            @Override
            public void onReqSuccess(final String s) {
                // the body carries the AES key, so it is not logged
                JkLogUtils.i("TAG", "版本更新");
                checkVersionResponse = new Gson().fromJson(s, CheckVersionResponse.class);
                // An empty body parses to null and is handled like a failed request; a null or
                // different code takes the else branch.
                if (checkVersionResponse == null) {
                    showExitDialog("");
                } else if ("1".equals(checkVersionResponse.getRet_code())) {
                    // A null or empty aes value leaves the stored key alone, while the URL setters
                    // below are called even when the reply leaves them null.
                    if (!TextUtils.isEmpty(checkVersionResponse.getAes())) {
                        AppConfigStore.setAesKey(checkVersionResponse.getAes());
                    }
                    AppConfigStore.setPrivacyUrl(checkVersionResponse.getPrivacyurl());
                    AppConfigStore.setAgreementUrl(checkVersionResponse.getAgreementurl());
                    AppConfigStore.setAboutUsUrl(checkVersionResponse.getAboutUsUrl());//关于我们地址
                    AppConfigStore.setWithdrawUrl(checkVersionResponse.getWithdrawurl());//提现地址
                    AppConfigStore.setSignPageUrl(checkVersionResponse.getSignPageUrl());

                    AppConfigStore.setActiveNoticeUrl(checkVersionResponse.getActiveNoticeUrl());//活动公告

                    // Permissions are requested only after a version reply with ret_code "1", so
                    // checkUpdate always finds checkVersionResponse set on this path.
                    requestPermissions();
                } else {
                    // Any other ret_code is passed to NetActionHelper together with the whole
                    // reply, and the start-up chain stops here.
                    NetActionHelper.getInstance().action(WelcomeActivity.this, checkVersionResponse);
                }
            }
        });
    }

    public final void checkUpdate() {
        // Without a connection the exit dialog is shown rather than trying to log in.
        if (NetworkStateUtils.isConnected()) {
            if (checkVersionResponse != null) {
                // An isupdate of 1 shows the update dialog and delays login until the dialog is
                // dismissed; any other value logs in straight away.
                if (checkVersionResponse.getIsupdate() == 1) {
                    //版本过时,更新
                    Dialog dialog = new UpdateDialog(this, checkVersionResponse);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            login();
                        }
                    });
                    // If the activity is already finishing, the dialog is not shown, so its
                    // dismiss listener and the login do not run.
                    if (!isFinishing())
                        dialog.show();
                } else {
                    login();
                }
            }
        } else {
            showExitDialog("");
        }
    }

    public final void showExitDialog(String content) {
        if (!isFinishing())
            new ExitTipDialog(this, content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a click on the tv_cancle view does anything here: it finishes the
                    // screen and System.exit(0) ends the whole process.
                    if (v.getId() == R.id.tv_cancle) {
                        //退出
                        finish();
                        System.exit(0);
                    }
                }
            }).show();
    }

    @SuppressLint("MissingPermission")
    public final void login() {
        // On Android M and above, deviceid stays an empty string unless READ_PHONE_STATE has been
        // granted, and the login request is still sent.
        @SuppressLint("HardwareIds") String deviceid = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                deviceid = DeviceIdUtils.getDeviceId();
            }
        } else
            deviceid = DeviceIdUtils.getDeviceId();

        UserLoginRequest request = new UserLoginRequest();
        request.setSysver(SystemInfoUtils.getSystemVersion());
        request.setImei(deviceid);
        request.setMac(JkMacUtil.get().getMac());
        request.setAndroidid(JkPhoneUtils.readAndroidId());
        request.setNetworktype(NetworkTypeUtils.getNetworkType(AppGlobals.Companion.getApplication()));
        request.setOperator(JkPhoneUtils.getSimOperatorName());
        request.setMobilemode(JkPhoneUtils.getMobileModel());
        request.setMobilebrand(JkPhoneUtils.getMobileBrand());

        request.setSim(JkPhoneUtils.getSimOperator());

        // Signed and sent the same way as in checkVersion, with the signature and the JSON body in
        // separate maps.
        String data_json = new Gson().toJson(request);
        String signature = SignUtils.sign(request);

        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("sppid", signature);

        WeakHashMap<String, Object> other = new WeakHashMap<>();
        other.put("", data_json);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_LOGIN_URL, param, other, new IJkHttpCallback() {
            @Override
            public void onReqFailed(String errorMessage) {
                showExitDialog("");
            }

            @Override
            public void onReqSuccess(final String s) {
                JkLogUtils.i("TAG", "用户登录:" + s);
                UserLoginResponse response = new Gson().fromJson(s, UserLoginResponse.class);
                // A body that parses to null skips all of this and goes to the toast and login
                // page in the else branch at the end.
                if (response != null) {
                    if ("1".equals(response.getRet_code())) {
                        if (null != response.getShareGuideItem()) {
                            // The guide values are copied only when isShowGuide is 1; appending ""
                            // turns a null picture value into the text "null".
                            if (1 == response.getShareGuideItem().getIsShowGuide()) {
                                MyApplication.showArticleListGuide = response.getShareGuideItem().getIsShowGuide();
                                MyApplication.showArticleListGuideMaskTopPic = response.getShareGuideItem().getMaskTopPic() + "";
                                MyApplication.showArticleListGuideMaskBottomPic = response.getShareGuideItem().getMaskBottomPic() + "";
                                MyApplication.showArticleListGuideUserCenterPop = response.getShareGuideItem().getUserCenterPop() + "";
                            }
                        }
                        if (null != response.getUserupTypeinfo()) {
                            MyApplication.mCityTypeId = response.getUserupTypeinfo().getTypeid();
                            MyApplication.mCityTypeName = response.getUserupTypeinfo().getTypename();
                        }
                        MyApplication.feedback_desc = response.getFeedback_desc();

                        // Jump code 1 opens jumpurl in a web page, 2 shows a notice with an
                        // optional countdown on this screen, and any other value saves the login
                        // and moves on.
                        if (1 == response.getJump()) {
                            // Appending "" passes the text "null" rather than a null reference
                            // when jumpurl is missing.
                            PageRouter.getInstance().openWebPage(WelcomeActivity.this, response.getJumpurl() + "");
                        } else if (2 == response.getJump()) {
                            // The notice page gets its own status bar colour in place of the
                            // transparent one set in onCreateAfter.
                            initStatusBar(R.color.color_f9f9f9);

                            noticeScrollView.setVisibility(View.VISIBLE);

                            noticeContentView.setText(Html.fromHtml(response.getNoticeContent()));
                            noticeSecondTitleView.setText(Html.fromHtml(response.getNoticeSecondTitle()));

                            countDown = response.getCountDown();
                            // A countdown of zero or less starts no timer, and this code never
                            // makes the button visible in that case.
                            if (countDown > 0) {
                                countDownLayout.setVisibility(View.VISIBLE);

                                // The seconds become milliseconds with one tick per second; for
                                // example, countDown 90 gives a 90000 ms timer, and a tick at
                                // 89500 ms left shows 89 because the division by 1000 drops the
                                // remainder.
                                countDownTimer = new CountDownTimer(countDown * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        if (countDownLayout != null) {
                                            // The button is disabled and greyed on every tick so
                                            // it cannot be pressed before the time runs out.
                                            countDownLayout.setClickable(false);
                                            countDownLayout.setEnabled(false);

                                            countDownLayout.setBackgroundResource(R.drawable.bg_round_999999);
                                            countDownText.setText(TimeFormatUtils.format(millisUntilFinished / 1000) + "即可进入App");
                                            countDownText.setTextColor(Color.parseColor("#999999"));
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        if (countDownLayout != null) {
                                            // Once the countdown ends the button is enabled and
                                            // turned orange; a click then restarts the screen
                                            // through the listener set in onCreateAfter.
                                            countDownLayout.setClickable(true);
                                            countDownLayout.setEnabled(true);

                                            countDownText.setText("App已开放，点击重启");
                                            countDownText.setAlpha(1F);
                                            countDownText.setTextColor(Color.parseColor("#FFFFFF"));
                                            countDownText.setBackgroundResource(R.drawable.bg_round_ff9900);
                                            countDownLayout.setBackgroundResource(R.drawable.bg_round_ff9900);
                                        }
                                    }
                                }.start();
                            }
                        } else {
                            // The login data and package name are stored before jumpToMain, which
                            // reads its login state from UserManager.
                            UserManager.getInstance().saveLoginInfo(response);
                            AppConfigStore.setPackageName(response.getPackageName());
                            jumpToMain();
                        }
                    } else {
                        NetActionHelper.getInstance().action(WelcomeActivity.this, response);
                    }
                } else {
                    // A reply that parses to null is reported as empty user data and sends the
                    // user to the login page.
                    JkToastUtils.showCenterToast("登录失败:" + "获取用户数据为空");
                    PageRouter.getInstance().openLoginPage(WelcomeActivity.this);
                }
            }
        });
    }

    public final void jumpToMain() {
        //跳转主页
        if (UserManager.getInstance().needLogin() && !UserManager.getInstance().hasLoggedIn()) {
            PageRouter.getInstance().openLoginPage(this);
        } else {
            PageRouter.getInstance().openMainPage(this);
            // Finishing after the main page opens takes this screen off the back stack.
            finish();
        }
    }

    //通告
    public ScrollView noticeScrollView;
    /**
     * Found in onCreateAfter and filled from HTML only when login returns jump code 2.
     */
    public TextView noticeContentView;
    public TextView noticeSecondTitleView;
}
