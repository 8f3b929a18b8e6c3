/*
 * WebViewClient that serves WebView resource requests and logs page lifecycle and errors. A
 * request under the native-resource path with a uri query parameter that names this app's file
 * provider is answered from the content resolver as binary data. Any other request, or any failure
 * along that path, falls through to the WebViewAssetLoader. If the render process dies, the
 * supplied callback is run.
 */
package com.oplus.aipaint.base.webview

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2

class LocalWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val renderProcessGoneCallback: () -> Unit
) : WebViewClient() {

    companion object {
        private const val TAG = "LocalWebViewClient"
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        val errorCode = error?.errorCode
        val description = error?.description
        LogUtils2.logError(TAG, "onReceivedError errorCode: $errorCode description: $description")
    }

    /**
     * This is the older deprecated overload of onReceivedError. Both overloads only log.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        LogUtils2.logError(TAG, "onReceivedError2 errorCode: $errorCode description: $description")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        LogUtils2.logInfo(TAG, "onPageFinished")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        LogUtils2.logInfo(TAG, "onPageStarted")
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        LogUtils2.logInfo(TAG, "onRenderProcessGone:" + "rendererPriority " + detail?.rendererPriorityAtExit())
        renderProcessGoneCallback()
        // Returning true reports the crash as handled, so the app process is not terminated. The
        // crashed WebView then cannot be used again, and the callback is where the caller responds
        // to that.
        return true
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val context = AppContextHolder.instance.applicationContext
        val response = when {
            // Only requests starting with the native-resource prefix are candidates. Every other
            // request yields null here and goes to the asset loader.
            request.url?.toString()?.startsWith("https://appassets.androidplatform.net/native-resource") == true -> {
                request.url.toString().takeIf { url -> url.startsWith("https://appassets.androidplatform.net/native-resource") }?.let {
                    val mediaFileUri = Uri.parse(it).getQueryParameter("uri")
                    // A request without a uri query parameter yields null and so falls back to the
                    // asset loader.
                    val uri = mediaFileUri?.let { Uri.parse(it) } ?: return@let null
                    LogUtils2.logDebug(TAG, "shouldInterceptRequest file mimeType: $uri")
                    // The authority must equal the package name plus ".fileprovider". For example,
                    // package a.b accepts only a.b.fileprovider, and any other authority is
                    // refused with a warning.
                    if (uri.authority == "${context.packageName}.fileprovider") {
                        try {
                            context.contentResolver.openInputStream(uri).run {
                                // The content type is fixed as binary whatever the file holds,
                                // with UTF-8 given as the encoding.
                                val contentType = "application/octet-stream"
                                LogUtils2.logInfo(TAG, "shouldInterceptRequest file mimeType: $contentType")
                                WebResourceResponse(contentType, "UTF-8", this)
                            }
                        } catch (error: Throwable) {
                            // Any throwable from opening the stream, such as a missing file or a
                            // permission error, is logged and turned into null, which falls back
                            // to the asset loader.
                            LogUtils2.logError(TAG, "shouldInterceptRequest error: $error")
                            null
                        }
                    } else {
                        LogUtils2.logWarn(TAG, "shouldInterceptRequest authority is not same")
                        null
                    }
                }
            }
            else -> {
                null
            }
        }

        // The asset loader returns null for paths none of its handlers match, and WebView then
        // loads the request normally.
        return response ?: assetLoader.shouldInterceptRequest(request.url)
    }
}
