package app.util

import com.xiangzi.libcommon.AppGlobals
import java.io.File

object PathConfig {
    /**
     * 分享图片的保存目录, inside the app's own files and covered by res/xml/file_paths.xml.
     */
    val filePath: File
        get() = File(AppGlobals.getApplication().filesDir, "share")
}
