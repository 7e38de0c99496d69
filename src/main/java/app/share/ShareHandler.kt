package app.share

import android.app.Activity
import android.graphics.Bitmap

/**
 * What the app's screens call to share text and images.
 */
interface ShareHandler {
    fun shareText(activity: Activity, shareContent: String)

    fun shareImage(activity: Activity, shareImageUrl: String)

    fun shareImageBitmap(activity: Activity, bitmap: Bitmap?)
}
