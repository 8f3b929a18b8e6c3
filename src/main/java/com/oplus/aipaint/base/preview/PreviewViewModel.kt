/*
 * Holds preview state and rebuilds a bitmap from a base64 export that the web renderer sends in
 * chunks. In WebEventListener, sendBase64File clears the buffer on status 0 and appends chunks on
 * status 1. On status 2 it decodes the joined text into previewBitmap and posts true to
 * loadingLiveData. The listener is created lazily and is removed from WebViewRenderManager's CHART
 * callbacks in onCleared.
 */
package com.oplus.aipaint.base.preview

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.DownloadFileData
import com.oplus.aipaint.base.webview.entity.WebExportData
import com.oplus.aipaint.common.utils.LogUtils2
import codec.Base64Utils
import webevent.EventChangeListener

class PreviewViewModel(application: Application) : BaseViewModel(application) {

    val loadingLiveData = MutableLiveData<Boolean>()

    // Collects the base64 chunks sent by the web renderer until the export is complete
    private val base64Buffer = StringBuffer()

    /**
     * Created on first access through eventChangeListener, and every later access returns the same
     * instance.
     */
    private val eventListenerLazy = lazy {
        WebEventListener()
    }

    private val eventChangeListener
        get() = eventListenerLazy.value

    private var previewBitmap: Bitmap? = null

    fun setPreviewBitmap(bitmap: Bitmap?) {
        previewBitmap = bitmap
    }

    override fun onCleared() {
        super.onCleared()
        WebViewRenderManager.instance.removeCallbackListener(OutPutType.CHART, eventChangeListener)
    }

    inner class WebEventListener : EventChangeListener() {

        override fun onWebReady() {
            LogUtils2.logInfo(LOG_TAG, "eventChangeListener onWebReady")
        }

        override fun onWebRenderComplete() {
            LogUtils2.logInfo(LOG_TAG, "eventChangeListener onWebRenderComplete")
        }

        override fun downloadFile(data: DownloadFileData) {
            LogUtils2.logDebug(LOG_TAG, "eventChangeListener downloadFile")
        }

        override fun onError(error: String?) {
            LogUtils2.logError(LOG_TAG, "eventChangeListener onError error:$error")
        }

        override fun sendBase64File(data: WebExportData) {
            LogUtils2.logDebug(LOG_TAG, "eventChangeListener sendBase64File")
            if (data.status == 0) {
                // Emptying the buffer keeps chunks from an earlier export out of the new one.
                base64Buffer.setLength(0)
            } else if (data.status == 1) {
                // A chunk with null data is skipped.
                if (data.data != null) {
                    base64Buffer.append(data.data)
                }
            } else if (data.status == 2) {
                // If decodeBase64 returns null, previewBitmap keeps its old value. An undecodable
                // image or a thrown exception stores null instead.
                val base64 = base64Buffer.toString()
                val base64Bytes = Base64Utils.decodeBase64(base64)
                if (base64Bytes != null) {
                    val bitmap = runCatching {
                        BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.size)
                    }.getOrNull()
                    setPreviewBitmap(bitmap)
                }
                // This is posted even when decoding fails, so observers hear of every completed
                // export.
                loadingLiveData.postValue(true)
            }
        }

        override fun onClickLink(url: String) {
            LogUtils2.logDebug(LOG_TAG, "eventChangeListener onClickLink")
        }
    }

    companion object {
        private const val LOG_TAG = "PreviewViewModel"
    }
}
