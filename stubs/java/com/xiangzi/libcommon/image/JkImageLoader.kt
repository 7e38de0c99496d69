// Stand-in for the com.xiangzi libcommon library (not served): only the members this app calls.
package com.xiangzi.libcommon.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import java.net.URL

class JkImageLoader {
    interface IImageLoaderCallback {
        fun onLoadFailed(errorDrawable: Drawable?)

        fun onResourceReady(bitmap: Bitmap?)
    }

    /**
     * Reads and decodes an http(s) or file URL on a background thread; the result reaches the
     * callback on the main thread.
     */
    fun loadImageToBitmap(url: String, callback: IImageLoaderCallback) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            main.post {
                if (bitmap != null) callback.onResourceReady(bitmap) else callback.onLoadFailed(null)
            }
        }.start()
    }

    companion object {
        private val instance = JkImageLoader()

        @JvmStatic
        fun getInstance() = instance
    }
}
