/*
 * Robolectric tests for ShareUtils, called through the ShareHandler interface and through its
 * extra timeline methods. A share may finish asynchronously, so nextStarted polls the activity's
 * started intents while draining the main looper. The image tests then check three things. The
 * intent must target the expected screen in the chat app's package. It must carry a FileProvider
 * URI to share/shareImg.jpg under the app's files folder. That file must hold a JPEG.
 */
package com.wx.jbk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import app.share.ShareHandler;
import app.share.system.ShareUtils;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    /**
     * One real activity per test object. JUnit builds a new object for each test, so started
     * intents do not carry over between tests.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ShareHandler share = ShareUtils.INSTANCE;

    /** FileProvider caches each authority's root for the process; every test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reaches a private static field by name, so this depends on the library's internals; if
        // the field is renamed, every test fails here.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    Intent nextStarted() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s in all, while the main looper is drained each round
        // so that posted callbacks run.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null when nothing started within the wait; the last test relies on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    String imageUrl() throws Exception {
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    void assertSharedJpeg(Intent intent, String target) throws Exception {
        // flattenToString gives package/class, so this checks both the chat app's package and the
        // exact screen class.
        assertEquals("com.tencent.mm/" + target, intent.getComponent().flattenToString());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.wx.jbk.ykkd_file_provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/shareImg.jpg"));
        // Reads from share/ under the files folder, the same folder PathConfig.filePath names.
        byte[] saved = Files.readAllBytes(new File(activity.getFilesDir(), "share/shareImg.jpg").toPath());
        // FF D8 is the JPEG start-of-image marker, which shows the saved file was encoded as JPEG
        // even though the source was a PNG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(saved, 2));
    }

    @Test
    public void shareTextGoesToTheChatAppOrTheChooser() throws Exception {
        // With no chat app installed, the text goes to the system chooser, which wraps the real
        // send intent.
        share.shareText(activity, "hello");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("hello", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Registers a package with the chat app's name from ShareUtils; after that, the same call
        // targets its share screen directly instead of the chooser.
        PackageInfo chat = new PackageInfo();
        chat.packageName = ShareUtils.wechatPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        share.shareText(activity, "hello");
        Intent direct = nextStarted();
        assertEquals("com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI", direct.getComponent().flattenToString());
        assertEquals("hello", direct.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageSavesTheJpegForTheChatApp() throws Exception {
        share.shareImage(activity, imageUrl());
        assertSharedJpeg(nextStarted(), "com.tencent.mm.ui.tools.ShareImgUI");
    }

    @Test
    public void shareImagePyqGrantsReadToTheTimeline() throws Exception {
        // shareImagePyq is on ShareUtils only, not on ShareHandler, so the test calls the object
        // directly.
        ShareUtils.INSTANCE.shareImagePyq(activity, imageUrl());
        Intent intent = nextStarted();
        assertSharedJpeg(intent, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        // Without this grant flag the receiving app cannot read the provider URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void bitmapInHandIsSharedAndNothingStartsWithoutOne() throws Exception {
        ShareUtils.INSTANCE.shareImagePyqBitmap(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertSharedJpeg(nextStarted(), "com.tencent.mm.ui.tools.ShareToTimeLineUI");

        // A null bitmap and an unreadable file must both start nothing, so nextStarted returns
        // null after its full wait.
        share.shareImageBitmap(activity, null);
        share.shareImage(activity, "file:///no/such/image.png");
        assertNull(nextStarted());
    }
}
