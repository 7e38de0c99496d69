/*
 * Shares text and images through a fixed messaging package, and opens the system chooser when that
 * package's share screen cannot be started. Image shares all follow one path. A bitmap, either
 * loaded from a URL through JkImageLoader callbacks or passed in directly, is written by
 * saveBitmap on the IO dispatcher to a single JPEG file. Back on the main dispatcher, that file
 * becomes a Uri and is sent with ACTION_SEND. Text shares need no file and run synchronously on
 * the caller's thread.
 */
package app.share.system

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import com.xiangzi.libcommon.AppGlobals
import com.xiangzi.libcommon.image.JkImageLoader
import com.xiangzi.libcommon.utils.JkLogUtils
import com.xiangzi.libcommon.utils.JkPackageUtils
import com.xiangzi.libcommon.utils.JkToastUtils
import app.share.ShareHandler
import app.util.PathConfig
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only shareText reads wechatPackage. The image paths spell the package name out as a literal, so
 * changing this field changes text sharing alone.
 */
object ShareUtils : ShareHandler {
    /**
     * 微信包名
     */
    @JvmField
    var wechatPackage = "com.tencent.mm"

    /**
     * 分享文字
     */
    override fun shareText(activity: Activity, shareContent: String)
    {
        // Exceptions from both the install check and the targeted launch land in the outer catch
        // below.
        try {
            // Checking installation first sends a device without the package straight to the
            // chooser, instead of relying on the launch throwing.
            val hasInstalled: Boolean = JkPackageUtils.checkApkExits(wechatPackage)
            if (hasInstalled) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // An explicit component skips the chooser. If that activity does not exist,
                // startActivity throws and the outer catch falls back to the chooser.
                val cmp = ComponentName(
                    wechatPackage,
                    "com.tencent.mm.ui.tools.ShareImgUI"
                )
                intent.component = cmp
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, shareContent)

                activity.startActivity(intent)
            } else {
                // This inner try swallows chooser failures. When the package is absent and no
                // chooser can start, the call returns with nothing shown.
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
                    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // createChooser wraps the send intent so the user picks the receiving app,
                    // with the given title shown above the list.
                    activity.startActivity(Intent.createChooser(shareIntent, "分享"))
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            // As in the image paths, a failed targeted launch falls back to the chooser.
            ex.printStackTrace()
            // This fallback has no try of its own, so if the chooser also fails here the exception
            // propagates to the caller.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(shareIntent, "分享"))
        }
    }

    /**
     * 分享图片
     */
    override fun shareImage(activity: Activity, shareImageUrl: String) {
        // Returns at once. The share happens later, and only if the loader calls onResourceReady.
        JkImageLoader.getInstance().loadImageToBitmap(shareImageUrl, ShareImageCallback(activity))
    }

    /**
     * 朋友圈分享图片
     */
    fun shareImagePyq(activity: Activity, shareImageUrl: String) {
        // Same flow as shareImage, but the callback targets the timeline share screen instead of
        // the direct image share screen.
        JkImageLoader.getInstance().loadImageToBitmap(shareImageUrl, ShareMomentCallback(activity))
    }

    /**
     * Loader callback that saves the loaded bitmap and opens the direct image share screen,
     * falling back to the chooser if that screen cannot be started.
     */
    class ShareImageCallback(private val activity: Activity) : JkImageLoader.IImageLoaderCallback {
        /**
         * A failed load is a no-op, so neither a share nor a message follows.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {}

        override fun onResourceReady(bitmap: Bitmap?) {
//            图片分享的话,加入协程
            GlobalScope.launch(Dispatchers.Main) {
                // The file write runs on Dispatchers.IO. When it finishes, the coroutine resumes
                // on Main, so the let block and startActivity run on the main thread.
                withContext(Dispatchers.IO) {
                    saveBitmap(bitmap!!)
                }.let {
                    Log.i("TAG", "data = ${it?.path}")
                    // A null file means saveBitmap failed, and then nothing is shared.
                    if (it != null) {
                        // From API 24 (N), for apps targeting it, putting a file Uri in an intent
                        // for another app throws, so a content Uri is built through FileProvider.
                        // On API 23, Uri.fromFile yields a plain file Uri instead. The authority
                        // must be one a FileProvider is registered under, with the file's
                        // directory among its configured paths.
                        val shareFileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            FileProvider.getUriForFile(
                                AppGlobals.getApplication(),
                                "com.wx.jbk.ykkd_file_provider",
                                it
                            ) else Uri.fromFile(it)
                        // Logs the thread name, which is the main thread here because withContext
                        // has returned.
                        Log.d("AA", "协程测试 开始执行，线程：${Thread.currentThread().name}")
                        try {
                            val intent = Intent()
                            // 微信分享界面
                            intent.setType("image/*")
                            // Naming the component makes the intent explicit. If that activity is
                            // absent or not exported, startActivity throws and the catch opens the
                            // chooser.
                            val cmp = ComponentName(
                                "com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareImgUI"
                            )
                            intent.component = cmp
                            intent.action = Intent.ACTION_SEND
                            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "image/*"
                            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
                            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivity(Intent.createChooser(shareIntent, "分享"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as ShareImageCallback, but the direct target is the timeline share screen and the
     * intent carries read access to the Uri.
     */
    class ShareMomentCallback(private val activity: Activity) : JkImageLoader.IImageLoaderCallback {
        override fun onLoadFailed(errorDrawable: Drawable?) {}

        override fun onResourceReady(bitmap: Bitmap?) {
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    saveBitmap(bitmap!!)
                }.let {
                    Log.i("TAG", "data = ${it?.path}")
                    if (it != null) {
                        val shareFileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            FileProvider.getUriForFile(
                                AppGlobals.getApplication(),
                                "com.wx.jbk.ykkd_file_provider",
                                it
                            ) else Uri.fromFile(it)
                        Log.d("AA", "协程测试 开始执行，线程：${Thread.currentThread().name}")
                        //pyq
                        try {
                            val intent = Intent()
                            val cmp = ComponentName(
                                "com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                            )
                            intent.component = cmp
                            intent.action = Intent.ACTION_SEND
                            intent.setType("image/*")
                            // Assigning flags replaces any set before. The read grant lets the
                            // receiving activity open the content Uri passed in EXTRA_STREAM.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            // The fallback sends the same Uri through the chooser, so a failed
                            // timeline launch still lets the user share the saved image elsewhere.
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "image/*"
                            shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
                            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivity(Intent.createChooser(shareIntent, "分享"))
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存Image的方法，有了Bitmap的对象，保存JPEG格式的分享图片
     * @param bitmap
     */
    fun saveBitmap(bitmap: Bitmap): File? {
        // Any failure returns null, so no empty, partial or stale file is shared.
        var imgFile: File? = null
        // Every image path in this object writes through here. The fixed name means each save
        // replaces the previous image, and all pending shares point at the same file.
        try {
            // 获取保存目录
            val filePath = PathConfig.filePath.toString()
            Log.i("TAG", "filePath = $filePath")
            val parent = File(filePath)
            // 其他目录需要先判断存不存在
            if (!parent.exists()) {
                // The return value of mkdirs is ignored. If the directory cannot be made, opening
                // the stream throws and the catch below returns null.
                parent.mkdirs()
            }
            // FileOutputStream opens in overwrite mode, so an older shareImg.jpg is truncated
            // rather than appended to.
            imgFile = File(parent, "shareImg.jpg")
            val out = BufferedOutputStream(FileOutputStream(imgFile))
            // Quality 100 is the top of the 0 to 100 JPEG scale. compress returns false when it
            // cannot encode, and the file reference is then dropped, although the stream is still
            // flushed and closed.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) imgFile = null
            out.flush()
            out.close()
        } catch (e: Exception) {
            // Catches failures from opening, writing, flushing or closing, so callers see only a
            // file or null.
            imgFile = null
        }

        return imgFile
    }

    /**
     * Shares a bitmap the caller already holds to the timeline screen, skipping the image loader.
     * A null bitmap returns without doing anything.
     */
    fun shareImagePyqBitmap(activity: Activity, bitmap: Bitmap?) {
        if (bitmap != null) {
            try {
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        // The null check above smart-casts bitmap, so no non-null assertion is
                        // needed here, unlike in the loader callbacks.
                        saveBitmap(bitmap)
                    }.let {
                        Log.i("TAG", "data = ${it?.path}")
                        if (it != null) {
                            val shareFileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                FileProvider.getUriForFile(
                                    AppGlobals.getApplication(),
                                    "com.wx.jbk.ykkd_file_provider",
                                    it
                                ) else Uri.fromFile(it)
                            Log.d("AA", "协程测试 开始执行，线程：${Thread.currentThread().name}")
                            //pyq
                            try {
                                // Logs the Uri, which shows whether a content or file Uri was
                                // chosen for this API level.
                                JkLogUtils.i("TAG", "uri = $shareFileUri")
                                val intent = Intent()
                                val cmp = ComponentName(
                                    "com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                                )
                                intent.setComponent(cmp)
                                intent.action = Intent.ACTION_SEND
                                intent.setType("image/*")
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
                                activity.startActivity(intent)

                            } catch (e: Exception) {
                                // Logs the launch failure before falling back to the chooser with
                                // the same Uri.
                                JkLogUtils.i("TAG", "error : ${e.message}")
                                val shareIntent = Intent(Intent.ACTION_SEND)
                                shareIntent.type = "image/*"
                                shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
                                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activity.startActivity(Intent.createChooser(shareIntent, "分享"))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Shows the message in a centered toast. A null message renders as text, for
                // example 分享失败!null.
                JkToastUtils.showCenterToast("分享失败!${e.message}")
            }
        }
    }

    /**
     * Direct-bitmap counterpart of ShareImageCallback: the same save and Uri steps, with the
     * direct image share screen as the target and the chooser as fallback.
     */
    override fun shareImageBitmap(activity: Activity, bitmap: Bitmap?) {
        // A null bitmap ends the call silently, so callers get no toast for it.
        if (bitmap != null) {
            try {
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        saveBitmap(bitmap)
                    }.let {
                        Log.i("TAG", "data = ${it?.path}")
                        if (it != null) {
                            val shareFileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                FileProvider.getUriForFile(
                                    AppGlobals.getApplication(),
                                    "com.wx.jbk.ykkd_file_provider",
                                    it
                                ) else Uri.fromFile(it)
                            Log.d("AA", "协程测试 开始执行，线程：${Thread.currentThread().name}")
                            try {
                                JkLogUtils.i("TAG", "uri = $shareFileUri")
                                val intent = Intent()
                                intent.setType("image/*")
                                val cmp = ComponentName(
                                    "com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI"
                                )
                                intent.component = cmp
                                intent.action = Intent.ACTION_SEND
                                intent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
                                activity.startActivity(intent)

                            } catch (e: Exception) {
                                // Logs the reason the direct launch failed, then offers the
                                // chooser instead.
                                JkLogUtils.i("TAG", "error : ${e.message}")
                                val shareIntent = Intent(Intent.ACTION_SEND)
                                shareIntent.type = "image/*"
                                shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri)
                                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activity.startActivity(Intent.createChooser(shareIntent, "分享"))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Same toast format as shareImagePyqBitmap, with the exception message appended
                // after 分享失败!.
                JkToastUtils.showCenterToast("分享失败!${e.message}")
            }
        }
    }
}
