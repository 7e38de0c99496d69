// Stand-in for the com.xiangzi libnetwork library (not served): only the members this app calls.
package com.xiangzi.libnetwork.processor.impl

import android.os.Handler
import android.os.Looper
import com.xiangzi.libnetwork.callback.IJkHttpCallback
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class JkHttpProcessor {
    /**
     * POSTs on a background thread: param goes into the query, the entry of other with the empty
     * name is the raw JSON body. The body, or the error, reaches the callback on the main thread.
     */
    fun post(url: String, param: Map<String, Any?>, other: Map<String, Any?>, callback: IJkHttpCallback) {
        val main = Handler(Looper.getMainLooper())
        val query = param.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }
        val body = (other[""] ?: "").toString()
        Thread {
            try {
                val connection = URL(if (query.isEmpty()) url else "$url?$query").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
                val code = connection.responseCode
                if (code !in 200..299) throw java.io.IOException("HTTP $code")
                val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                main.post { callback.onReqSuccess(text) }
            } catch (e: Exception) {
                main.post { callback.onReqFailed(e.toString()) }
            }
        }.start()
    }

    companion object {
        private val instance = JkHttpProcessor()

        @JvmStatic
        fun getInstance() = instance
    }
}
