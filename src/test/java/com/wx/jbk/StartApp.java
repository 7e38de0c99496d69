/*
 * A Robolectric run of the real launch path, used as a runner rather than a check: it asserts
 * nothing. It grants every permission the manifest requests, starts the activity the launcher
 * intent names, then advances the main looper in 100 ms steps. Each new dialog, toast, change of
 * on-screen text and started intent is printed. The loop stops when an explicit component is
 * opened or when nothing changes for a while.
 */
package com.wx.jbk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.jbk.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (start.sh; not part of the test run): opens the launcher activity as Android would,
 * with every permission granted, against the backend that app_host names, and prints what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Collects the text of visible TextViews, depth first. An invisible parent hides its whole
     * subtree, and empty texts are left out. Buttons are TextViews, so their labels appear too.
     */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the permissions the manifest requests are granted; without GET_PERMISSIONS,
        // requestedPermissions would be null.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> splash = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(splash, launcher).setup().get();

        Dialog dialog = null;
        Toast toast = null;
        String screen = "";
        // Settles when another screen opens, or when nothing has changed for 3 s; at most 60 s.
        for (int tick = 0, quiet = 0; tick < 600 && quiet < 30; tick++, quiet++) {
            Thread.sleep(100);
            // Advances the looper clock by the same 100 ms that was slept, so posted delays and
            // countdowns move at about real speed while network threads run for real.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
                quiet = 0;
            }
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                quiet = 0;
            }
            // The whole text list is compared as one string, so any text that is added, removed or
            // changed counts as a change.
            String now = texts(activity.findViewById(android.R.id.content), new ArrayList<>()).toString();
            if (!now.equals(screen)) {
                System.out.println("screen: " + (screen = now));
                quiet = 0;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // Prints the short class name for explicit intents, or the action otherwise, plus
                // any web URL extra or data URI; for example, an update dialog's ACTION_VIEW with
                // its download link.
                System.out.println("opened: " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction())
                        + (next.hasExtra(WebActivity.EXTRA_URL) ? " " + next.getStringExtra(WebActivity.EXTRA_URL) : "")
                        + (next.getData() != null ? " " + next.getData() : ""));
                // An intent without a component, such as a browser view, keeps the loop going;
                // only an explicit screen ends it.
                if (next.getComponent() != null) break;
            }
        }
    }
}
