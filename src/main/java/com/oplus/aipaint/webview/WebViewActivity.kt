/*
 * Hosts one web page inside the activity and connects it to native code. The launch helpers put a
 * page key or a full address, plus a privacy flag, into the intent. onCreate registers a local
 * close receiver, binds the views and configures the WebView, then calls checkPrivacyAndLoad. That
 * method checks the network setting, the privacy prompt and connectivity before loadView builds
 * and validates the final address. After that, load progress, HTTP errors and calls from the page
 * through JsBridge switch the loading overlay, the empty-state view and the theme sync, all
 * through the shared view fields; onDestroy destroys the WebView and removes the receiver.
 */
package com.oplus.aipaint.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.window.embedding.ActivityEmbeddingController

import com.garberex.appcompat.emptyview.COUIEmptyStateView
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout
import com.garberex.appcompat.scrollview.COUINestedScrollView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.network.HostManager
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.GsonUtils
import com.oplus.aipaint.common.utils.IntentUtils
import com.oplus.aipaint.common.utils.NetworkUtil
import com.oplus.aipaint.common.utils.PrefUtil
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.common.utils.ColorUtils2
import com.oplus.aipaint.common.utils.jsonToBean
import com.oplus.aipaint.common.utils.logDebug
import com.oplus.aipaint.common.utils.logDebugLazy
import com.oplus.aipaint.common.utils.logError
import com.oplus.aipaint.common.utils.logErrorLazy
import com.oplus.aipaint.common.utils.logErrorWithThrowable
import com.oplus.aipaint.common.utils.logInfo
import com.oplus.aipaint.common.utils.maskString
import com.oplus.aipaint.common.utils.toJson
import com.oplus.aipaint.settings.PersonalListActivity
import app.prefs.AppSettings
import darkmode.DarkModeUtils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 类/文件描述: 用于显示HTML页面的WebViewActivity，通过JS Bridge与网页中的JS代码交互
 */
class WebViewActivity : BasePrivateActivity<BaseViewModel>(),
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Holds the constants and launch helpers; webViewAlpha and pageAlpha are mutable vars here, so
     * every instance of the activity shares them.
     */
    companion object {

        private const val TAG = "WebViewActivity"
        /**
         * Action that closeFinishReceiver listens for; any local broadcast carrying it finishes
         * this activity and removes its task.
         */
        private const val ACTION_CLOSE_WEBVIEW_ACTION = "com.oplus.aipaint.CLOSE_WEBVIEW_ACTION"

        // 用于标记启动webview的参数
        private const val PARAM_DATA: String = "param_data"
        /**
         * Read by shouldRegisterCloseReceiver and treated as true when absent, so only launches
         * that pass false skip the wait for the privacy prompt in checkPrivacyAndLoad.
         */
        private const val PARAM_SHOW_PRIVACY: String = "param_show_privacy"

        // 预置协议页面路径
        private const val PRIVACY_URL = "/aipaint-protocol/privacy"
        /**
         * These relative paths are also the page keys that loadView compares the launch data
         * against to pick which query parameters to append.
         */
        private const val THIRD_PARTY_INFO_URL = "/aipaint-protocol/thirdPartyInfo"
        private const val AGREEMENT_URL = "/aipaint-protocol/agreement"

        // webview初始透明度
        private var webViewAlpha = 0F

        // 页面加载完成后的透明度
        private var pageAlpha = 1.0F

        /**
         * Builds the intent from the page key or address and the privacy flag; a non-Activity
         * context needs FLAG_ACTIVITY_NEW_TASK, because the platform rejects starting an activity
         * from such a context without it.
         */
        fun launch(context: Context, paramData: String, showPrivacy: Boolean = true) {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra(PARAM_DATA, paramData)
                if (context !is Activity) {
                    // 如果context不是Activity context，需要添加此flag(例如从服务上下文中启动)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                putExtra(PARAM_SHOW_PRIVACY, showPrivacy)
            }
            context.startActivity(intent)
        }

        /**
         * Alias of launch with the same defaults.
         */
        fun start(context: Context, paramData: String, showPrivacy: Boolean = true) = launch(context, paramData, showPrivacy)

        /**
         * Alias that always uses the default showPrivacy of true.
         */
        fun open(context: Context, paramData: String) = launch(context, paramData)
    }

    /**
     * Registered and unregistered on LocalBroadcastManager in onCreate and onDestroy, so it only
     * receives broadcasts sent inside this app's process.
     */
    private val closeFinishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == ACTION_CLOSE_WEBVIEW_ACTION) {
                finishAndRemoveTask()
            }
        }
    }

    /**
     * Hides the loading overlay on the main scope, so WebView callbacks on other threads can call
     * it; it does nothing if the overlay was not bound.
     */
    private fun dismissLoadDialog() {
        CoroutineScopes.mainScope.launch {
            loadingLayout?.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Reads the settings fragment-args key from the extras; onCreate stores it as highlightKey,
     * which loadView uses as the page key when no param data was passed.
     */
    private fun Bundle.highlight(): String? {
        return getString(":settings:fragment_args_key")
    }

    /**
     * Shows the overlay; loadView calls it only after the address passes its checks, and it is
     * hidden again at 100% progress or on a 404/500.
     */
    private fun loadProgress() {
        CoroutineScopes.mainScope.launch {
            loadingLayout?.run {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens an address taken from the page in an outside app; a null url returns early, and only
     * the url's length is logged.
     */
    private fun openInSystemBrowser(url: String?) {
        try {
            logDebug(TAG, "openInSystemBrowser url: ${url?.length}")
            val androidUri = url?.let { Uri.parse(it) } ?: return

            val additionalIntent = Intent(Intent.ACTION_VIEW, androidUri)
            additionalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // 添加浏览器Category
            additionalIntent.addCategory(Intent.CATEGORY_BROWSABLE)

            // 优选使用系统默认浏览器打开
            val resolveIntent = additionalIntent.resolveActivity(packageManager)
            // When an activity resolves, the intent is pinned to that package so it goes straight
            // to that handler; otherwise it stays implicit.
            resolveIntent?.let { intentResolveInfo ->
                additionalIntent.setPackage(intentResolveInfo.packageName)
            }

            IntentUtils.startActivitySafely(this, additionalIntent, null)
        } catch (t: Throwable) {
            // Any failure while parsing or starting is logged and swallowed, so a bad download
            // link never crashes the page.
            logErrorWithThrowable(TAG, "openInSystemBrowser error: ${t.message}", t)
        }
    }

    /**
     * Error state for missing connectivity; it stays visible until a later checkPrivacyAndLoad
     * finds a connection and hides it.
     */
    private fun showNetworkError() {
        emptyStateView?.apply {
            visibility = View.VISIBLE
            setSubtitle(R.string.error_no_network)
            setTitleText(R.string.network_error_title)
            setActionText(R.string.action_setting)

            // The button only opens system settings and does not reload; a reload happens when
            // checkPrivacyAndLoad runs again, for example through the singleEvent observer.
            setOnButtonClickListener {
                // 这里直接跳转到系统设置页面
                val intent = Intent(Settings.ACTION_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                IntentUtils.startActivitySafely(this@WebViewActivity, intent, null)
                logError(TAG, "Jump to system setting page")
            }
        }
    }

    /**
     * Shown by onReceivedHttpError for 404 and 500 responses; its button reruns the whole
     * checkPrivacyAndLoad sequence rather than just reloading the WebView.
     */
    private fun showServerError() {
        emptyStateView?.apply {
            visibility = View.VISIBLE
            setSubtitle(R.string.paint_retry_btn)
            setTitleText(R.string.server_exception)
            setActionText(R.string.try_again_button)

            setOnButtonClickListener {
                checkPrivacyAndLoad()
            }
        }
    }

    /**
     * Sends the system font scale and the theme background colour to the page by calling its
     * executeNativeInstruction function; it runs on the main scope because onWebReady calls it
     * from a bridge thread, and evaluateJavascript must run on the UI thread.
     */
    private fun updateWebViewTextZoom() {
        CoroutineScopes.mainScope.launch {
            val activity = this@WebViewActivity
            try {
                val themeInfo = ThemeInfo(
                    activity.resources.configuration.fontScale,
                    ColorUtils2.colorToRgbaString(ColorUtils2.getThemeBackgroundColor(activity))
                )
                val json: String? = themeInfo.toJson()
                // The JSON is spliced in unquoted as the second argument, so the page receives it
                // as an object literal; a null result becomes the literal null.
                val jsCode = "executeNativeInstruction('setSystemTheme', $json)"
                logDebug(TAG, "updateWebViewTextZoom json :$json")
                webView?.evaluateJavascript(jsCode) { result ->
                    logDebug(TAG, "web result:$result")
                }
            } catch (t: Throwable) {
                logError(TAG, "updateWebViewTextZoom error:$t")
            }
        }
    }

    /**
     * These view fields are bound in initViews and stay null if a view is missing, which is why
     * every use goes through ?. calls.
     */
    private var toolbar: COUIToolbar? = null

    // 显示HTML内容的WebView
    private var webView: WebView? = null
    private var appBarLayout: AppBarLayout? = null
    private var emptyStateView: COUIEmptyStateView? = null
    private var scrollView: COUINestedScrollView? = null
    private var loadingLayout: FrameLayout? = null
    /**
     * Set in onCreate before the first load; used only as a fallback page key.
     */
    private var highlightKey: String? = null
    private var percentLayout: COUIPercentWidthFrameLayout? = null

    /**
     * Also used by checkPrivacyAndLoad to decide whether this launch must wait for the privacy
     * prompt.
     */
    override fun shouldRegisterCloseReceiver(): Boolean {
        return intent?.getBooleanExtra(PARAM_SHOW_PRIVACY, true) ?: true
    }

    override fun needPanelActivityControl(): Boolean {
        return true
    }

    /**
     * Must run before settingWebview and checkPrivacyAndLoad, since both use the fields bound
     * here; it also registers the activity as a one-shot layout listener on the app bar.
     */
    fun initViews() {
        percentLayout = findViewById<COUIPercentWidthFrameLayout>(R.id.percentLayout)
        toolbar = findViewById<COUIToolbar?>(R.id.toolbar)?.apply {
            title = ""
            setNavigationIcon(com.support.appcompat.R.drawable.coui_back_arrow)
            setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
            setNavigationOnClickListener {
                finish()
            }
        }

        webView = findViewById(R.id.webView)
        appBarLayout = findViewById<AppBarLayout?>(R.id.appbar_layout)?.apply {
            touchscreenBlocksFocus = false
            viewTreeObserver?.addOnGlobalLayoutListener(this@WebViewActivity)
        }
        emptyStateView = findViewById(R.id.error_view_group)
        scrollView = findViewById<COUINestedScrollView?>(R.id.scrollView)
        loadingLayout = findViewById<FrameLayout?>(R.id.layout_loading)

        // The top padding equals the status bar height so the toolbar sits below the status bar.
        val coordinatorLayout = findViewById<CoordinatorLayout?>(R.id.coordinator)
        coordinatorLayout?.run {
            // 设置顶部内边距，使内容显示在状态栏下方
            setPadding(paddingLeft, ScreenUtils.getStatusBarHeight(), paddingRight, paddingBottom)
        }

        // Tells the percent layout whether the activity is shown embedded beside another;
        // onConfigurationChanged recomputes this.
        percentLayout?.setIsParentChildHierarchy(
            ActivityEmbeddingController.getInstance(applicationContext).isActivityEmbedded(this)
        )
    }

    /**
     * Starts a statement page in another package through an explicit action, extra and package; if
     * that package is missing, the start fails and the error is only logged.
     */
    fun jumpToBootWizardPrivacyPolicy(context: Context) {
        try {
            val intent = Intent("com.oplus.bootreg.activity.statementpage").apply {
                putExtra("statement_intent_flag", 2)
                setPackage("com.coloros.bootreg")
            }
            context.startActivity(intent)
        } catch (t: Throwable) {
            logError(TAG, "jumpToBootWizardPrivacyPolicy: start bootreg error ${t.message}")
        }
    }

    /**
     * Order of checks: network use disabled in settings returns with no error view; a pending
     * privacy prompt on a showPrivacy launch returns and waits for singleEvent; no connectivity
     * shows the network error; otherwise it hides the error view and loads.
     */
    fun checkPrivacyAndLoad() {
        if (!AppSettings.allowNetworkStatus) {
            return
        }
        val currentShowState = shouldRegisterCloseReceiver()
        if (currentShowState && AppSettings.shouldShowPrivacyPolicyAlert()) {
            // 等待隐私政策协议选择结果，不继续执行接下来的逻辑
            return
        }
        if (NetworkUtil.hasInternetCapability()) {
            emptyStateView?.visibility = View.GONE
            loadView()
        } else {
            showNetworkError()
        }
    }

    /**
     * The lang fragment starts with "?" and every other one with "&", so lang must come first in
     * each address built below.
     */
    fun loadView() {
        val launchParamData = intent.extras?.getString(PARAM_DATA)
        val lang = "?lang=${DeviceUtils.mappingLanguage}"
        val version = "&version=${PrefUtil.instance.getValue("privacy_policy_version", "")}"
        val brand = when {
            DeviceUtils.isOppo() -> "&brand=0"
            DeviceUtils.isOnePlus() -> "&brand=1"
            else -> ""
        }

        // type is 1 when the feature is disabled and 0 otherwise.
        val disableAIFeature =
            "&type=${if (FlavorUtils.isFeatureDisabled()) "1" else "0"}" // 1禁用；0启用

        // 未传入param_data时，使用highlightKey作为页面地址
        val paramData = launchParamData ?: highlightKey
        logDebugLazy(TAG) { "loadView: paramData = ${maskString(paramData)}, lang = $lang, version = $version" }
        // Example: a key equal to PRIVACY_URL on a device where the first brand check matches
        // gives main address + path + "?lang=…&brand=0&version=…&type=0&isEmbedded=true". The
        // third-party page gets only lang, and the agreement page omits version. Any other key
        // uses the raw PARAM_DATA text, and a missing extra becomes the string "null", which has
        // no scheme and is rejected below.
        val finalAddress: String = when (paramData) {
            PRIVACY_URL -> HostManager.getAppMainAddressWithProtocol() + PRIVACY_URL + lang + brand + version + disableAIFeature + "&isEmbedded=true"
            THIRD_PARTY_INFO_URL -> HostManager.getAppMainAddressWithProtocol() + THIRD_PARTY_INFO_URL + lang + "&isEmbedded=true"
            AGREEMENT_URL -> HostManager.getAppMainAddressWithProtocol() + AGREEMENT_URL + lang + brand + disableAIFeature + "&isEmbedded=true"
            else -> intent.extras?.getString(PARAM_DATA).toString()
        }
        // 解析URL
        try {
            // Only http and https pass the next check. A page key from highlightKey that matches
            // no preset also reaches this point as that "null" text and stops here.
            val parsedUri = Uri.parse(finalAddress)
            // 检查URL的scheme是否有效
            if (parsedUri.scheme != "https" && parsedUri.scheme != "http") {
                logError(TAG, "Invalid scheme: ${parsedUri.scheme}")
                return
            }
            // 检查host是否与HostManager.getAppMainAddressWithProtocol()匹配
            val host = parsedUri.host ?: return
            // If the main address has no host part, the whole string is compared instead; the
            // match ignores case. A different host is logged, and the overlay never shows.
            val mainAddress = HostManager.getAppMainAddressWithProtocol()
            val mainHost = Uri.parse(mainAddress).host ?: mainAddress
            if (!host.equals(mainHost, true)) {
                logError(TAG, "Invalid URL: $finalAddress")
                return
            }
            // The overlay appears only once the address has passed validation, so a rejected
            // address leaves neither overlay nor error view.
            loadProgress()
            val safeUrl = parsedUri.toString()
            webView?.loadUrl(safeUrl)
        } catch (th: Throwable) {
            logError(TAG, "urlString illegal, reason: ${th.message}")
        }
    }

    /**
     * Enables JavaScript for the bridge, disables file access and turns off zooming so text layout
     * stays stable; it also sets the alpha, the clients and the bridge, so it must run before the
     * first loadUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun settingWebview() {
        webView?.setBackgroundColor(Color.TRANSPARENT) // 设置 WebView 背景透明

        webView?.settings?.let { settings ->
            settings.javaScriptEnabled = true
            settings.allowFileAccess = false
            settings.loadsImagesAutomatically = true

            // 适配显示
            settings.domStorageEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.setSupportMultipleWindows(true)
            // Compatibility mode lets the WebView decide case by case whether to load some http
            // subresources on an https page.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // 支持深色模式
            settings.forceDark = if (DarkModeUtils.isDarkMode(this)) {
                WebSettings.FORCE_DARK_ON
            } else {
                WebSettings.FORCE_DARK_OFF
            }

            // 适配 HTML 页面中的 meta
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true

            // 避免HTML标签显示不全
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            settings.defaultTextEncodingName = "utf-8"

            // 关闭缩放功能：页面不能通过webView进行缩放，避免缩放导致文本布局错乱等UI显示问题
            settings.builtInZoomControls = false // 禁用内置缩放控件
            settings.displayZoomControls = false // 禁用缩放按钮
            settings.setSupportZoom(false)     // 禁止手势缩放
            settings.builtInZoomControls = false// 禁用内置缩放控件
            settings.displayZoomControls = false // 禁用缩放按钮

            // 允许H5使用Native定位功能
            settings.setGeolocationEnabled(true)
        }

        // The WebView starts at webViewAlpha and is raised to pageAlpha 600 ms after progress
        // reaches 100, which hides the partly rendered page.
        webView?.alpha = webViewAlpha
        webView?.isHorizontalScrollBarEnabled = false
        webView?.isVerticalScrollBarEnabled = false
        webView?.isLongClickable = true

        webView?.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?, error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Network-level errors are only logged; no error view is shown for them.
                logDebug(TAG, "onReceivedError , error=${error?.errorCode} ")
            }

            override fun onReceivedHttpError(
                view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                val error = errorResponse?.statusCode
                logDebug(TAG, "onReceivedHttpError , error=${error}")
                // A failing favicon request is ignored, so a missing icon does not replace a
                // working page with the server error.
                if (request?.url.toString().contains("favicon.ico")) {
                    return
                }
                when (error) {
                    // Only these two codes show the error view and hide the overlay; any other
                    // status leaves the page as it is.
                    404, 500 -> {
                        showServerError()
                        dismissLoadDialog()
                    }
                    else -> {}
                }
            }

            // Every navigation the page starts is handed to an ACTION_VIEW intent and consumed by
            // returning true, including on exceptions, so the WebView never leaves the address
            // that loadView loaded.
            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?
            ): Boolean {
                try {
                    request?.url.toString().let {
                        logDebug(TAG, "shouldOverrideUrlLoading")
                        val additionalIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                        IntentUtils.startActivitySafely(this@WebViewActivity, additionalIntent, null)
                        return true
                    }
                } catch (t: Throwable) {
                    logError(TAG, "shouldOverrideUrlLoading: error ${t.message}")
                }
                return true
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress can reach 100 more than once, for example on a reload; each time
                // another delayed reveal is scheduled, and repeating it has no extra effect.
                if (newProgress == 100) {
                    CoroutineScopes.mainScope.launch {
                        // 延迟显示页面，优化 webview 视觉效果
                        delay(600)
                        view?.alpha = pageAlpha
                        dismissLoadDialog()
                    }
                }
            }
        }

        // The page reaches JsBridge under this global name, for example
        // window.android_AiPaint.onWebReady(...).
        webView?.addJavascriptInterface(JsBridge(), "android_AiPaint")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the embedded state after size or window changes, using the same check as
        // initViews.
        percentLayout?.setIsParentChildHierarchy(
            ActivityEmbeddingController.getInstance(applicationContext).isActivityEmbedded(this)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If registration fails, the error is logged and the activity carries on without
        // close-broadcast support.
        try {
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(closeFinishReceiver, IntentFilter(ACTION_CLOSE_WEBVIEW_ACTION))
        } catch (t: Throwable) {
            logErrorLazy(TAG) { "unregisterReceiver failed, $t" }
        }

        val extras = intent?.extras
        // 读取设置页传入的高亮参数
        highlightKey = extras?.highlight()

        logDebug(TAG, "onCreate: highlightKey = $highlightKey")

        // highlightKey is read first so the load started by checkPrivacyAndLoad can fall back to
        // it.
        initViews()
        settingWebview()
        checkPrivacyAndLoad()

        // 事件触发时重新检查并加载页面
        viewModel.singleEvent.observe(this) {
            // Each singleEvent from the base view model reruns the whole check sequence, which is
            // how a launch that was waiting on the privacy prompt starts loading.
            checkPrivacyAndLoad()
        }
    }

    override fun onDestroy() {
        // The WebView is cleared, stripped of child views and destroyed, so it must not be used
        // after this point.
        super.onDestroy()
        // 确保WebView资源释放
        webView?.apply {
            clearHistory()
            removeAllViews()
            destroy()
        }

        try {
            // The unregister is wrapped in try because the receiver may never have been registered
            // if the call in onCreate failed.
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(closeFinishReceiver)
        } catch (t: Throwable) {
            logErrorLazy(TAG) { "unregisterReceiver failed, $t" }
        }
    }

    /**
     * Runs once: the measured app bar height becomes the scroll view's top margin, then the
     * listener removes itself. The cast requires the scroll view's parent to be a FrameLayout.
     */
    override fun onGlobalLayout() {
        // 测量头部高度，重新设置滚动区域的上边距
        appBarLayout?.apply {
            val headerHeight = measuredHeight
            scrollView?.run {
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    topMargin = headerHeight
                }
            }
            logInfo(TAG, "appBarLayout height=$headerHeight")
            viewTreeObserver.removeOnGlobalLayoutListener(this@WebViewActivity)
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.webview_activity
    }

    /**
     * Its methods are called from the page on a WebView background thread, so any UI work they
     * start is posted to the main scope.
     */
    inner class JsBridge {

        /**
         * Subclassing TypeToken keeps the generic type for Gson deserialisation.
         */
        private inner class ClickLinkInfoTypeToken : TypeToken<ClickLinkInfo>()

        private inner class DownLoadInfoTypeToken : TypeToken<DownLoadInfo>()

        /**
         * 打开浏览器下载文件
         */
        @JavascriptInterface
        fun downloadFile(json: String?) {
            logDebug(TAG, "downloadFile json:${json?.length}")
            try {
                // Null JSON gives a null info and does nothing; malformed JSON that throws is
                // caught and logged below.
                val info = json?.jsonToBean<DownLoadInfo>(DownLoadInfoTypeToken().type)
                info?.apply {
                    openInSystemBrowser(url)
                }
            } catch (t: Throwable) {
                logError(TAG, "downloadFile have a error:${t.message}")
            }
        }

        @JavascriptInterface
        fun onClickLink(json: String?) {
            // Routing: an empty url is ignored; "native:" plus "privacy" opens the privacy
            // statement page; "native:" plus "informationCollect" opens PersonalListActivity;
            // anything else opens a new WebViewActivity with showPrivacy false. Privacy is checked
            // first, so a url containing both words goes to the privacy page. A "native:" url
            // matching neither rule reaches the new activity, where loadView rejects its scheme.
            logDebug(TAG, "onClickLink , json=${json?.length}")
            val activity = this@WebViewActivity
            try {
                val info = json?.jsonToBean<ClickLinkInfo>(ClickLinkInfoTypeToken().type)

                info?.apply {
                    val urlString = this.url
                    if (urlString.isNullOrEmpty()) return

                    // 跳转设置-隐私政策
                    if (urlString.startsWith("native:") && urlString.contains("privacy")) {
                        activity.jumpToBootWizardPrivacyPolicy(activity)
                        return
                    }

                    // 跳转设置-信息收集列表
                    if (urlString.startsWith("native:") && urlString.contains("informationCollect")) {
                        activity.startActivity(
                            Intent(
                                this@WebViewActivity,
                                PersonalListActivity::class.java
                            )
                        )
                        return
                    }

                    // 其它
                    WebViewActivity.launch(activity, urlString, false)
                }

            } catch (t: Throwable) {
                logError(TAG, "onClickLink have a error:${t.message}")
            }
        }

        /**
         * 网页已准备好交互，同步系统字体缩放和主题色
         */
        @JavascriptInterface
        fun onWebReady(msg: String?) {
            // The page calls this once its script can take instructions; only then is the theme
            // pushed, because executeNativeInstruction may not be defined earlier.
            logDebug(TAG, "web onWebReady $msg")
            updateWebViewTextZoom()
        }
    }

    /**
     * 通过JS Bridge传递的网页中链接点击信息
     */
    @Keep
    data class ClickLinkInfo(val url: String?)

    /**
     * 通过JS Bridge传递的文件下载信息
     */
    @Keep
    data class DownLoadInfo(val url: String?, val filename: String?)

    /**
     * 传递给网页的主题信息
     */
    @Keep
    data class ThemeInfo(
        val fontScale: Float, val themeColor: String
    )
}
