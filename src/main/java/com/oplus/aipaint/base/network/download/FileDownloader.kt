/*
 * Starts an asynchronous HTTP download into a file and reports the outcome to a listener. download
 * creates the file, records the call for cancel and enqueues it, then returns before the body
 * arrives. DownloadCallback writes the body on OkHttp's thread and then calls onComplete. Errors
 * and unsuccessful statuses go through deleteDestFile, while canceled calls end without a reset.
 */
package com.oplus.aipaint.base.network.download

import com.oplus.aipaint.common.utils.LogUtils2
import java.io.File
import java.io.IOException
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink

object FileDownloader {

    /**
     * Holds only the most recently started call; starting another download replaces it, so cancel
     * stops just that one.
     */
    private var currentCall: Call? = null

    /**
     * 下载文件
     *
     * @param url 下载地址
     * @param destFile 文件路径
     * @param listener 进度监听
     */
    @JvmStatic
    suspend fun download(url: String, destFile: File, listener: DownloadListener) {
        withContext(Dispatchers.IO) {
            try {
                // 创建父目录和目标文件
                if (!destFile.parentFile.exists()) {
                    destFile.parentFile.mkdirs()
                }
                if (!destFile.exists()) {
                    destFile.createNewFile()
                }
                // A new client is built for each download because the interceptor is tied to this
                // listener.
                val mClient = OkHttpClient.Builder()
                    .addNetworkInterceptor(ProgressInterceptor(listener))
                    .build()
                val request = Request.Builder()
                    .url(url)
                    .build()
                val call = mClient.newCall(request)
                synchronized(this@FileDownloader) {
                    currentCall = call
                }
                call.enqueue(DownloadCallback(destFile, listener))
            } catch (e: Throwable) {
                // Setup failures, such as being unable to create the directory or file, are
                // reported to the listener as a reset.
                LogUtils2.logError("FileDownloader", "download createNewFile err:${e.message}")
                deleteDestFile(destFile, listener)
            }
        }
    }

    fun cancel() {
        synchronized(this) {
            currentCall?.cancel()
            currentCall = null
        }
    }

    private class DownloadCallback(
        private val file: File,
        private val listener: DownloadListener
    ) : Callback {

        override fun onResponse(call: Call, response: Response) {
            // A call canceled after its headers arrive is closed without a reset or deletion, so
            // the file created in download stays in place.
            if (call.isCanceled()) {
                LogUtils2.logWarn("FileDownloader", "onResponse call isCanceled")
                response.close()
                return
            }
            if (!response.isSuccessful) {
                LogUtils2.logError("FileDownloader", "onResponse isSuccessful false")
                response.close()
                deleteDestFile(file, listener)
                return
            }
            try {
                // 将响应内容写入目标文件，写完后通知完成
                response.body?.use {
                    file.sink().buffer().use { sink ->
                        sink.writeAll(it.source())
                    }
                    // This runs only after use has closed the sink, so the file is fully flushed;
                    // a null body skips both the write and onComplete.
                    listener.onComplete(file)
                }
            } catch (e: Throwable) {
                deleteDestFile(file, listener)
                LogUtils2.logError("FileDownloader", "onResponse onFailure err:${e.message}")
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            LogUtils2.logError("FileDownloader", "newCall onFailure err:${e.message}, ${call.isCanceled()}")
            // Cancelling also ends in onFailure, so only failures that were not cancels reset the
            // listener and delete the file.
            if (!call.isCanceled()) {
                deleteDestFile(file, listener)
            }
        }
    }

    private fun deleteDestFile(destFile: File, listener: DownloadListener) {
        try {
            // onReset runs before the delete, and any exception from either step is only logged.
            listener.onReset()
            if (destFile.exists()) {
                destFile.delete()
            }
        } catch (r: Throwable) {
            LogUtils2.logError("FileDownloader", "dealErr err:${r.message}")
        }
    }
}
