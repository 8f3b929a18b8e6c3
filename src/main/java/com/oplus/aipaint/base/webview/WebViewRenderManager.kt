/*
 * Keeps at most one WebView per OutPutType, each kept with the listener, ready flag and
 * configuration snapshot for that type in four concurrent maps that share one key. getWebView
 * registers the caller's listener and reuses the stored WebView, or builds a new one when none
 * exists or the display density has changed. Messages from the page come in through
 * JavaScriptBridge and go to the listener registered at that moment. Native commands go out
 * through executeNativeInstruction2 as evaluateJavascript calls. clear2, destroy2 and
 * removeCallbackListener drop map entries at once and post the WebView teardown to the main scope.
 */
package com.oplus.aipaint.base.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Outline
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.webview.entity.DownloadFileData
import com.oplus.aipaint.base.webview.entity.InputValidateData
import com.oplus.aipaint.base.webview.entity.JavaScriptInstruction
import com.oplus.aipaint.base.webview.entity.NativeInstruction
import com.oplus.aipaint.base.webview.entity.OutlineEditMenuInfo
import com.oplus.aipaint.base.webview.entity.RevokeRestoreStatus
import com.oplus.aipaint.base.webview.entity.ThemeData
import com.oplus.aipaint.base.webview.entity.WebExportData
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.ColorUtils2
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.GsonUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.jsonToBean
import com.oplus.aipaint.common.utils.toJson
import com.oplus.graphics.OplusOutline
import kotlinx.coroutines.launch
import webevent.EventChangeListener
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * The object holds WebViews for as long as the process lives, and every WebView and bridge here is
 * built from the application context rather than an Activity.
 */
@SuppressLint("StaticFieldLeak")
object WebViewRenderManager {

    /**
     * Returns the object itself, so callers using instance reach the same singleton and the same
     * maps.
     */
    val instance: WebViewRenderManager get() = this

    /**
     * The bridge writes readyFlags and reads listeners from the JavaScript-interface thread while
     * other calls use these maps from the caller's thread, which is why all four maps are
     * concurrent.
     */
    private val webViews: MutableMap<OutPutType, WebView> = ConcurrentHashMap()
    private val listeners: MutableMap<OutPutType, EventChangeListener> = ConcurrentHashMap()
    private val readyFlags: MutableMap<OutPutType, Boolean> = ConcurrentHashMap()
    private val configurations: MutableMap<OutPutType, Configuration> = ConcurrentHashMap()

    /**
     * Compares only densityDpi, so other configuration changes do not force a rebuild. With no
     * stored snapshot it stores the current configuration and reports false. It never updates a
     * snapshot that is already stored; getWebView replaces it after a rebuild. Example: stored 440
     * and current 480 gives true.
     */
    private fun isConfigurationChanged(outPutType: OutPutType): Boolean {
        val currentConfig = AppContextHolder.instance.applicationContext.resources.configuration
        return configurations[outPutType]?.let { oldConfig ->
            oldConfig.densityDpi != currentConfig.densityDpi
        } ?: run {
            configurations[outPutType] = Configuration(currentConfig)
            false
        }
    }


    /**
     * 根据圆角，创建轮廓提供者。
     * @param radius 圆角半径，单位为像素
     * @param extraHeight 额外高度
     * @param useSmooth 是否使用平滑圆角
     * @param smoothLevel 平滑圆角的平滑程度
     * @return 圆角轮廓提供者
     */
    @JvmStatic
    fun createRoundOutlineProvider(
        radius: Float,
        extraHeight: Int,
        useSmooth: Boolean = false,
        smoothLevel: Float = 0.98f
    ): ViewOutlineProvider {
        return object : ViewOutlineProvider() {
            /**
             * The rectangle ends extraHeight pixels below the view's bottom edge. For example, a
             * view 300 px high with extraHeight 20 gives an outline from 0 to 320.
             */
            override fun getOutline(view: View, outline: Outline) {
                if (useSmooth) {
                    OplusOutline(outline).setSmoothRoundRect(
                        0,
                        0,
                        view.width,
                        view.height + extraHeight,
                        radius,
                        smoothLevel
                    )
                } else {
                    outline.setRoundRect(0, 0, view.width, view.height + extraHeight, radius)
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun createWebView(outPutType: OutPutType, query: String): WebView {
        // The chart-data-edit output gets its own WebView subclass, and every other type gets
        // CustomWebView.
        val newWebView = if (outPutType == OutPutType.CHART_DATA_EDIT) {
            ChartDataEditWebView(AppContextHolder.instance.applicationContext)
        } else {
            CustomWebView(AppContextHolder.instance.applicationContext)
        }
        // The tag stores the output type on the view so code holding only the WebView can tell
        // which output it serves.
        newWebView.tag = outPutType
        //设置透明背景。
        newWebView.setBackgroundColor(Color.TRANSPARENT)
        //创建js交互交互类对象，第二个参数是js中调用native端方法的类名。
        newWebView.addJavascriptInterface(
            JavaScriptBridge(AppContextHolder.instance.applicationContext, outPutType),
            "android_AiPaint"
        )
        newWebView.isLongClickable = true
        // On ACTION_DOWN the WebView asks its parents not to intercept the gesture, and on
        // ACTION_UP it releases them. Each branch returns false, so the WebView still handles the
        // event itself.
        newWebView.setOnTouchListener { _, event ->
            return@setOnTouchListener when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    newWebView.requestDisallowInterceptTouchEvent(true)
                    false
                }

                MotionEvent.ACTION_UP -> {
                    newWebView.requestDisallowInterceptTouchEvent(false)
                    false
                }

                else -> {
                    false
                }
            }
        }

        with(newWebView.settings) {
            javaScriptEnabled = true
            useWideViewPort = false
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = false
            displayZoomControls = false
            // Cached resources are used whenever present, even if stale, and the network is used
            // only on a cache miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            allowFileAccess = true
            domStorageEnabled = true
            defaultTextEncodingName = "utf-8"
            // Text zoom is pinned at 100 so the system font size does not rescale the page. The
            // font scale is sent to the page instead through the theme data in
            // updateWebViewConfiguration2.
            textZoom = 100
            setGeolocationEnabled(true)
        }
        // The loader maps request paths under /assets/ to the app's bundled assets and is handed
        // to the WebView client.
        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler(
                "/assets/",
                WebViewAssetLoader.AssetsPathHandler(AppContextHolder.instance.applicationContext)
            )
            .build()
        // The client's callback calls destroy2 with no type, which destroys every stored WebView
        // and not only this one.
        newWebView.setWebViewClient(LocalWebViewClient(assetLoader) {
            destroy2()
        })
        LogUtils2.logInfo("WebViewRenderManager", "initialize loadContent:$outPutType")
        loadContent(newWebView, outPutType, query)

        return newWebView
    }


    private fun loadContent(webView: WebView, outPutType: OutPutType, query: String) {
        // The query is appended as given, so it must carry its own "?" or "&". An empty query
        // loads the bare type URL.
        webView.loadUrl("${outPutType.value}$query")
    }


    /**
     * 清除全部指定出口 outPutType 的 WebView 状态
     */
    fun clear2(outPutType: OutPutType? = null, listener: EventChangeListener? = null) {
        LogUtils2.logDebug("WebViewRenderManager", "clear() outPutType:${outPutType}")
        // With a type, a listener that differs from the registered one aborts the whole call. This
        // stops a screen holding a stale listener from clearing an entry that another screen now
        // owns.
        if (outPutType != null) {
            val item = webViews[outPutType]
            val back = listeners[outPutType]
            if (listener != null && back != listener){
                LogUtils2.logWarn("WebViewRenderManager", "clear listener is not same for $outPutType")
                return
            }
            if (item != null) {
                // Cleanup is posted to the main scope, but the map entries below are removed at
                // once. The WebView is cleaned and dropped but not destroyed.
                CoroutineScopes.instance.mainScope.launch {
                    item.apply {
                        stopLoading()
                        clearCache(true)
                        clearHistory()
                        clearFormData()
                        removeAllViews()
                    }
                }
            }
            webViews.remove(outPutType)
            listeners.remove(outPutType)
            readyFlags.remove(outPutType)
            configurations.remove(outPutType)
        } else {
            // Every WebView is cleaned here only when no listener is given. A listener narrows
            // the cleanup to its own entries below.
            if (listener == null) webViews.values.forEach { webView ->
                CoroutineScopes.instance.mainScope.launch {
                    webView.stopLoading()
                    webView.clearCache(true)
                    webView.clearHistory()
                    webView.clearFormData()
                    webView.removeAllViews()
                }
            }
            // 按监听器过滤，清除对应出口的状态
            if (listener != null) {
                // The matching keys are copied to a list first, so entries can be removed from the
                // maps while the loop runs.
                listeners.filterValues { it == listener }.keys.toList().forEach { key ->
                    webViews[key]?.let { webView ->
                        CoroutineScopes.instance.mainScope.launch {
                            webView.stopLoading()
                            webView.clearCache(true)
                            webView.clearHistory()
                            webView.clearFormData()
                            webView.removeAllViews()
                        }
                    }
                    webViews.remove(key)
                    listeners.remove(key)
                    readyFlags.remove(key)
                    configurations.remove(key)
                }
            } else {
                // Reached only when neither a type nor a listener was given.
                webViews.clear()
                listeners.clear()
                readyFlags.clear()
                configurations.clear()
            }
        }


    }

    fun destroy2(outPutType: OutPutType? = null) {
        LogUtils2.logDebug("WebViewRenderManager", "destroy() outPutType:${outPutType}")
        if (outPutType != null) {
            val item = webViews[outPutType]
            if (item != null) {
                // Turning off JavaScript and removing the chrome client before destroy stops the
                // page from calling back into the bridge or client during teardown.
                CoroutineScopes.instance.mainScope.launch {
                    item.apply {
                        settings.javaScriptEnabled = false
                        webChromeClient = null
                        destroy()
                    }
                }
            }
            webViews.remove(outPutType)
            listeners.remove(outPutType)
            readyFlags.remove(outPutType)
            configurations.remove(outPutType)
        } else {
            // clear2() 会清空集合，需先保留全部 WebView 以便销毁
            val allWebViews = webViews.values.toList()
            clear2()
            allWebViews.forEach { webView ->
                CoroutineScopes.instance.mainScope.launch {
                    webView.apply {
                        settings.javaScriptEnabled = false
                        webChromeClient = null
                        destroy()
                    }
                }
            }
            webViews.clear()
            listeners.clear()
            readyFlags.clear()
            configurations.clear()
        }
    }


    internal class JavaScriptBridge(private val context: Context, private val outPutType: OutPutType) {

        /**
         * WebView calls this on its own JavaScript-interface thread, not the main thread, so the
         * listener callbacks below run on that thread. The listener is looked up on each call, so
         * a listener swapped in by getWebView receives later messages.
         */
        @JavascriptInterface
        fun executeJavaScriptInstruction(
            ins: String,
            params: String?,
        ): String {
            LogUtils2.logDebug(
                "WebViewRenderManager",
                "android_AiPaint outPutType:${outPutType} ins = $ins, ${params?.length}"
            )

            val listener = listeners[outPutType]
            if(ins == JavaScriptInstruction.ON_WEB_READY.value) {
                // Marking the type ready lets a later getWebView call that reuses this WebView
                // replay onWebReady at once. The theme is pushed before the listener is told.
                readyFlags[outPutType] = true
                updateWebViewConfiguration2(outPutType)
                listener?.onWebReady()
            } else if(ins == JavaScriptInstruction.STOP_GENERATE.value) {
                listener?.onStopGenerate()
            } else if(ins == JavaScriptInstruction.ON_ERROR.value) {
                LogUtils2.logError(
                    "WebViewRenderManager",
                    "android_AiPaint ON_ERROR outPutType:${outPutType} ins = $ins, ${params}"
                )
                listener?.onError(params)
            } else if(ins == JavaScriptInstruction.SET_LOG.value) {
                LogUtils2.logInfo(
                    "WebViewRenderManager",
                    "android_AiPaint SET_LOG outPutType:${outPutType} ins = $ins  params = ${params}"
                )
                listener?.onLog(params)
            } else if(ins == JavaScriptInstruction.ON_WEB_RENDER_COMPLETE.value) {
                listener?.onWebRenderComplete()
            } else if(ins == JavaScriptInstruction.SEND_BASE64_FILE.value) {
                // For base64 export and file download, the listener is called only when params
                // were present and parsed to a non-null object. The outline menu, input validation
                // and revoke/restore branches below call the listener even with null data.
                var data: WebExportData? = null
                if(params != null) {
                    data = params.jsonToBean<WebExportData>(object: TypeToken<WebExportData>(){}.type)
                }

                data?.apply {
                    listener?.onSendBase64File(this)
                }
            }else if(ins == JavaScriptInstruction.DOWNLOAD_FILE.value) {
                var data: DownloadFileData? = null
                if(params != null) {
                    data = params.jsonToBean<DownloadFileData>(object: TypeToken<DownloadFileData>(){}.type)
                }

                data?.apply {
                    listener?.onDownloadFile(this)
                }
            }else if(ins == JavaScriptInstruction.ON_CLICK_LINK.value) {
                try {
                    // Null params become the text "null", which is not a JSON object, so
                    // JSONObject throws and the branch only logs. optString gives an empty string
                    // when the object has no url key.
                    val jsonObject = JSONObject(params.toString())
                    listener?.onClickLink(jsonObject.optString("url"))
                }catch (json: JSONException) {
                    LogUtils2.logDebug("WebViewRenderManager", "url error, please check if params contain url")
                }
            } else if (ins == JavaScriptInstruction.SHOW_OUTLINE_EDIT_MENU.value) {
                LogUtils2.logDebug(
                    "WebViewRenderManager",
                    "SHOW_OUTLINE_EDIT_MENU outPutType:${outPutType} ins:$ins  params:${params}"
                )
                var editMenuInfo: OutlineEditMenuInfo? = null
                if (params != null) {
                    editMenuInfo =
                        params.jsonToBean<OutlineEditMenuInfo>(object : TypeToken<OutlineEditMenuInfo>() {}.type)
                }
                listener?.onShowOutlineEditMenu(editMenuInfo)
            } else if (ins == JavaScriptInstruction.ON_INPUT_VALIDATE.value) {
                var data: InputValidateData? = null
                if (params != null) {
                    data = params.jsonToBean<InputValidateData>(object : TypeToken<InputValidateData>() {}.type)
                }
                listener?.onInputValidate(data)
            } else if (ins == JavaScriptInstruction.ON_DATA_FIRST_CHANGE.value) {
                listener?.onDataFirstChange()
            } else if (ins == JavaScriptInstruction.ON_REVOKE_RESTORE_STATUS_CHANGE.value) {
                var data: RevokeRestoreStatus? = null
                if (params != null) {
                    data = params.jsonToBean<RevokeRestoreStatus>(object : TypeToken<RevokeRestoreStatus>() {}.type)
                }
                listener?.onRevokeRestoreStatusChange(data)
            }
            // The page receives an empty string for every instruction, including unknown ones,
            // which are otherwise ignored.
            return ""
        }
    }

    /**
     * The listener is captured now, so the result goes to whoever was registered when the command
     * was sent. The return value is empty on both paths; the real result arrives later through
     * onInstructionResult.
     */
    fun executeNativeInstruction2(outPutType: OutPutType, ins: String, params: Any): String {
        val item = webViews[outPutType]
        val listener = listeners[outPutType]

        if (item == null) {
            LogUtils2.logWarn(
                "WebViewRenderManager",
                "executeNativeInstruction: WebView not found for $outPutType"
            )
            return ""
        }
        // A String param is passed through unchanged and must already be valid JavaScript such as
        // JSON text; any other object is serialized to JSON.
        val paramsJsonString = if (params is String) params else params.toJson()
        LogUtils2.logDebug(
            "WebViewRenderManager",
            "executeNativeInstruction outPutType:${outPutType} ins:$ins"
        )

        // The instruction is quoted and the params are inserted raw. For example, ins "setTheme"
        // with params {"a":1} yields executeNativeInstruction('setTheme',{"a":1}), and blank
        // params yield executeNativeInstruction('setTheme').
        val data = if (paramsJsonString.isBlank()) "executeNativeInstruction('$ins')" else "executeNativeInstruction('$ins'," + paramsJsonString + ")"
        item.evaluateJavascript(data) { result ->
            onInstructionResult(ins, listener, result)
        }
        return ""
    }

    /**
     * [evaluateJavascript] 的回调：记录结果，并把去除首尾空白后的结果交给监听器。
     */
    private fun onInstructionResult(ins: String, listener: EventChangeListener?, result: String?) {
        // H5 侧未返回值时，结果为 null 或空白
        LogUtils2.logDebug(
            "WebViewRenderManager",
            "executeNativeInstruction callback ins:$ins result:$result (null/blank = H5 returned no value)"
        )
        // A null result becomes an empty string and padding is trimmed, so " ok " reaches the
        // listener as "ok".
        listener?.onInstructionResult(ins, (result ?: "").trim())
    }


    fun getWebView(
        outPutType: OutPutType,
        listener: EventChangeListener,
        query: String = ""
    ): WebView? {
        LogUtils2.logDebug("WebViewRenderManager", "getWebView outPutType:$outPutType")

        // The listener is registered before anything else, so even a reused WebView reports to the
        // newest caller.
        listeners[outPutType] = listener

        val webView  = webViews[outPutType]
        // On the first call for a type this stores a snapshot and returns false. The rebuild then
        // happens only because no WebView exists yet.
        val isConfigurationChange = isConfigurationChanged(outPutType)
        LogUtils2.logDebug(
            "WebViewRenderManager",
            "getWebView isConfigurationChange:$isConfigurationChange"
        )

        //检查 WebView 是否存在且配置未变化，否则需要重新构建
        if (webView == null || isConfigurationChange) {
            // The old view is destroyed later on the main scope, while the new one is created on
            // the calling thread, so the caller is expected to be on the main thread as WebView
            // construction requires.
            webView?.let { old ->
                CoroutineScopes.instance.mainScope.launch {
                    old.apply {
                        stopLoading()
                        settings.javaScriptEnabled = false
                        webChromeClient = null
                        destroy()
                    }
                }
            }
            val newWebView = createWebView(outPutType, query)
            webViews[outPutType] = newWebView
            // A new page is not ready until the bridge receives ON_WEB_READY. Until then the reuse
            // branch below does not replay readiness.
            readyFlags[outPutType] = false
            // Refreshing the snapshot makes the next density comparison use the configuration of
            // this rebuilt view.
            configurations[outPutType] = Configuration(
                AppContextHolder.instance.applicationContext.resources.configuration
            )

            return newWebView
        } else {
            //已存在且已就绪的 WebView，需要重新回调通知监听器
            if (readyFlags[outPutType] == true) {
                // A listener that attaches after the page became ready would never see
                // ON_WEB_READY, so readiness is replayed to it here with a fresh theme. If the
                // page is still loading, the listener waits for the bridge instead.
                updateWebViewConfiguration2(outPutType)
                listener.onWebReady()
            }
        }

        return webView
    }


    fun updateWebViewConfiguration2(
        outPutType: OutPutType
    ) {
        LogUtils2.logDebug("WebViewRenderManager", "updateWebViewConfiguration() outPutType:$outPutType")
        // The work runs on the main scope because executeNativeInstruction2 calls
        // evaluateJavascript, which must run on the WebView's thread. Values are read when the
        // coroutine runs, not when this method is called.
        CoroutineScopes.instance.mainScope.launch {
            val applicationContext = AppContextHolder.instance.applicationContext
            val uiMode = applicationContext.resources.configuration.uiMode
            val background = ColorUtils2.getThemeBackgroundColor(applicationContext)

            executeNativeInstruction2(
                outPutType,
                NativeInstruction.SET_SYSTEM_THEME.value,
                ThemeData(
                    themeColor = ColorUtils2.colorToRgbaString(background),
                    isDarkColor = uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES,
                    isRtl = DeviceUtils.isRtlLayout(),
                    fontScale = applicationContext.resources.configuration.fontScale
                )
            )
        }
    }

    /**
     * Only the listener entry is dropped. The WebView, ready flag and snapshot stay, so a later
     * getWebView reuses the page and replays readiness. With a type, a non-matching listener
     * aborts like in clear2. With no type, a listener removes its own entries, and no listener
     * removes every entry.
     */
    fun removeCallbackListener(outPutType: OutPutType?, listener: EventChangeListener?) {
        if (outPutType != null) {
            val item = listeners[outPutType]
            if (listener != null && item != listener){
                LogUtils2.logWarn("WebViewRenderManager", "removeCallbackListener listener is not same for $outPutType")
                return
            }
            listeners.remove(outPutType)
        } else {
            if (listener != null) {
                listeners.entries.removeIf { it.value == listener }
            } else {
                listeners.clear()
            }
        }
    }
}
