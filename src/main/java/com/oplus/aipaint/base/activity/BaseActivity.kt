/*
 * Provides a shared base for activities that are each bound to a view model of type T, and wraps
 * the activity lifecycle around it. onCreate records an exposure start time, picks the
 * orientation, styles the system bars and attaches a navigation-bar insets listener. It then
 * inflates the layout and registers back handling chosen by API level. onDestroy reports the
 * exposure duration and unregisters the callbacks. The insets listener writes taskBarShowing,
 * which drives the navigationBarColor getter. The login helpers show a confirmation dialog and
 * send the account result back to caller lambdas on the UI thread through LoginResultListener.
 */
package com.oplus.aipaint.base.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import android.window.SystemOnBackInvokedCallbacks
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.dialog.b_2
import com.garberex.responsiveui.config.UIConfig
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.account.AccountHelper
import com.oplus.aipaint.base.account.LoginResultCallback
import com.oplus.aipaint.base.datatrack.DataTrackReporter.DurationTimer
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.common.utils.SystemBarUtils
import com.support.appcompat.R.attr
import color.ColorUtils
import darkmode.DarkModeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subclasses supply the view model class and the layout. A subclass annotated with
 * PanelActivityControl is also added to PanelActivityManager on create.
 */
abstract class BaseActivity<T : BaseViewModel> : AppCompatActivity() {

    /**
     * Read lazily by viewModel, whose first access happens in onCreate through resetState, so it
     * must be answerable by then.
     */
    abstract fun getViewModelClass(): Class<T>

    /**
     * 子类需要提供布局资源
     */
    protected abstract fun getLayoutResId(): Int

    /**
     * Returns the card background color while a task bar is detected and transparent otherwise.
     * The insets listener reads it on every insets pass, so an override takes effect from the next
     * pass.
     */
    open val navigationBarColor: Int
        @ColorInt get() = if (taskBarShowing) {
            ColorUtils.getColorAttr(this, attr.couiColorBackgroundWithCard)
        } else {
            Color.TRANSPARENT
        }
    private var finishCallback: OnBackInvokedCallback? = null
    /**
     * Starts true, so the getter reports the card color until the first insets pass updates this
     * flag.
     */
    private var taskBarShowing = true

    /**
     * Reflection looks at the runtime subclass, not BaseActivity itself, and runs only once per
     * instance.
     */
    private val needPanelActivityControl: Boolean by lazy {
        javaClass.getAnnotation(PanelActivityControl::class.java) != null
    }

    /**
     * Comes from the activity's ViewModelStore, so the same instance survives configuration
     * changes.
     */
    protected val viewModel: T by lazy {
        ViewModelProviders.of(this).get(getViewModelClass())
    }
    /**
     * onCreate sets start, and onDestroy reports only when start is positive.
     */
    private val exposureTimer = DurationTimer()
    /**
     * Used on API 36 and above when finishAndRemoveTask handling is off. It sends the back gesture
     * to finishActivity, which subclasses may override.
     */
    private val backInvokedCallback = OnBackInvokedCallback {
        LogUtils.logDebugLazy("BaseActivity") { "backInvokedCallback" }
        finishActivity()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Applies the same rule as onCreate: phone mode ignores the sensor, and any other mode
        // leaves the orientation to the system.
        requestedOrientation =
            if (ScreenUtils.isPhoneMode()) ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exposureTimer.start = SystemClock.elapsedRealtime()

        requestedOrientation =
            if (ScreenUtils.isPhoneMode()) ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // The bar flags and the insets listener are set up before setContentView, so the listener
        // is already attached for the first insets pass on the inflated content.
        setupSystemBars()

        com.garberex.appcompat.theme.a_2.i().b(this)
        SystemBarUtils.setTransparentSystemBars(window)
        adaptTaskBar()
        // A zero id means the subclass builds its views itself, so inflation is skipped.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId())
        }
        // This is the first access of viewModel, which creates or retrieves it.
        viewModel.resetState()
        registerOnBackInvokedCallback()
        if (needPanelActivityControl) {
            PanelActivityManager.instance.addPanel(this)
        }
    }

    /**
     * 是否在[registerOnBackInvokedCallback]中注册系统的finishAndRemoveTask返回回调（仅API 36及以上生效）
     */
    open fun isFinishAndRemoveTaskEnabled(): Boolean = false

    override fun onDestroy() {
        // The duration comes from takeElapsedSeconds and is passed to logPageExposure, which
        // subclasses can override to report it.
        if (exposureTimer.start > 0L) {
            exposureTimer.end = SystemClock.elapsedRealtime()
            val duration = exposureTimer.takeElapsedSeconds()
            logPageExposure(duration)
        }
        unregisterBackCallback()
        // Runs for every activity, including ones that were never added as panels.
        PanelActivityManager.instance.removePanel(this)
        super.onDestroy()
    }

    open fun logPageExposure(exposeTime: Long) {
        LogUtils.logDebug("BaseActivity", "pageExposureTime: $exposeTime")
    }

    /**
     * 是否跳过导航栏inset适配
     */
    open fun isInsetsHandlingDisabled(): Boolean = false

    fun registerOnBackInvokedCallback() {
        // Below API 36 an unstored lambda sends gestures to onBackPressed, so the activity's
        // regular back logic handles them.
        if (Build.VERSION.SDK_INT < 36) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, OnBackInvokedCallback {
                    LogUtils.logDebugLazy("BaseActivity") { "registerOnBackInvokedCallback from onBackInvoked" }
                    // 强制手势返回时执行 onBackPressed 方法
                    onBackPressed()
                }
            )
            return
        }
        // backInvokedCallback is removed first so that a repeated call does not leave it
        // registered next to the system callback.
        if (isFinishAndRemoveTaskEnabled()) {
            onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backInvokedCallback)
            LogUtils.logDebugLazy("BaseActivity") { "registerOnBackInvokedCallback register finishAndRemoveTaskCallback" }
            // The callback is kept in finishCallback so that unregisterBackCallback can remove it
            // later.
            finishCallback = SystemOnBackInvokedCallbacks.finishAndRemoveTaskCallback(this)
            finishCallback?.let {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, it
                )
            }
        } else {
            LogUtils.logDebugLazy("BaseActivity") { "registerOnBackInvokedCallback register backInvokedCallback" }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedCallback
            )
        }
    }

    /**
     * The positive button starts the account login, while the negative button and dismissing the
     * dialog both call cancelListener. If the activity is finishing or destroyed, the dialog is
     * not shown and no listener runs.
     */
    fun showLogin(
        successListener: () -> Unit,
        failedListener: () -> Unit = {},
        cancelListener: () -> Unit = {}
    ) {
        // Wrapping the context styles the dialog with AppNoTitleTheme whatever the activity's own
        // theme is.
        val contextThemeWrapper =
            ContextThemeWrapper(this, R.style.AppNoTitleTheme)
        contextThemeWrapper.setTheme(R.style.AppNoTitleTheme)
        val dialogBuilder = b_2(contextThemeWrapper)
        dialogBuilder.apply {
            setTitle(R.string.dialog_login_title)
            setMessage(R.string.dialog_login_content)
            setPositiveButton(R.string.dialog_go_to_login) { _, _ ->
                LogUtils.logDebug("BaseActivity", "showLogin: start login")
                AccountHelper.login(
                    this@BaseActivity,
                    LoginResultListener(this@BaseActivity, successListener, failedListener)
                )
            }
            setNegativeButton(R.string.dialog_cancel_botton) { _, _ ->
                LogUtils.logDebug("BaseActivity", "showLogin: cancel login")
                cancelListener.invoke()
            }
            setOnCancelListener {
                LogUtils.logDebug("BaseActivity", "showLogin: OnCancelListener")
                cancelListener.invoke()
            }
        }
        if (isFinishing || isDestroyed) {
            LogUtils.logWarn("BaseActivity", "showLogin: OnCancelListener")
            return
        }
        dialogBuilder.show()
    }

    open fun finishActivity() {
        finish()
    }

    fun unregisterBackCallback() {
        // finishCallback is removed only on API 36 and above, where it is registered.
        // backInvokedCallback is removed at every level.
        if (Build.VERSION.SDK_INT >= 36) {
            finishCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
        onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backInvokedCallback)
    }

    override fun finishAndRemoveTask() {
        // Looks for a frame named onBackInvoked, which is present when a system back callback
        // drives this call. onBackPressed runs once for each matching frame, and then the task is
        // removed.
        val stack = Thread.currentThread().stackTrace
        for (element in stack) {
            if (element.methodName == "onBackInvoked") {
                LogUtils.logDebugLazy("BaseActivity") { "finishAndRemoveTask from onBackInvoked" }
                // 强制手势返回时执行 onBackPressed 方法
                onBackPressed()
            }
        }
        super.finishAndRemoveTask()
    }

    /**
     * 设置系统bar
     */
    private fun setupSystemBars() {
        // The first assignment replaces all earlier systemUiVisibility flags with
        // layout-fullscreen. The light-status-bar bit is then cleared or set on top of that value.
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        val visibility = window.decorView.systemUiVisibility
        window.decorView.systemUiVisibility = if (DarkModeUtils.isDarkMode(this)) {
            // 深色模式下禁用浅色状态栏标志
            visibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            // 非深色模式启用浅色状态栏标志
            visibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * 设置导航inset 监听
     */
    private fun adaptTaskBar() {
        if (isInsetsHandlingDisabled()) {
            return
        }

        val decorView = window.decorView
        val contentView = decorView.findViewById<ViewGroup>(android.R.id.content)

        // Ignoring visibility gives the navigation bar height even while the bar is hidden.
        // Example: with bottom 120 px and a limit of 48 px, taskBarShowing is true and the content
        // gets 120 px of bottom padding. With bottom 40 px it is false and the padding is 0.
        contentView?.setOnApplyWindowInsetsListener { v, insets ->
            val systemInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
            val bottom = systemInsets.bottom
            val limit = resources.getDimensionPixelSize(R.dimen.navigation_gesture_taskbar_limit)
            // screenStatus is only logged.
            val screenStatus: UIConfig.Status? = com.garberex.responsiveui.config.a_2.f(this).k().value
            taskBarShowing = bottom > limit
            LogUtils.logDebugLazy("BaseActivity") { "isTaskBarShowing:$taskBarShowing screenStatus:$screenStatus, bottom = $bottom, limit = $limit" }
            // 设置window的导航栏颜色
            window?.navigationBarColor = navigationBarColor
            // 应用底部padding
            v.setPadding(v.paddingLeft, 0, v.paddingRight, if (taskBarShowing) bottom else 0)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    /**
     * 检查是否已经登录账号，如果没有登录不会自动拉起登录页。其余逻辑和checkLoginAndShowLoginPage一致
     * true：当前账号状态是已登录
     * false：当前账号状态是未登录
     */
    fun checkLogin(callback: ((Boolean) -> Unit)? = null): Boolean {
        // A null result from AccountHelper counts as not logged in. callback is passed through to
        // AccountHelper unchanged.
        return (AccountHelper.checkLogin(this, callback) == true).also {
            LogUtils.logDebug("BaseActivity", "checkLogin: $it")
        }
    }

    fun checkLoginAndShowLoginPage(
        callback: (isLogin: Boolean) -> Unit,
        isSHowLoginCallback: () -> Unit
    ) {
        // When the user is not logged in, isSHowLoginCallback runs just before the dialog appears.
        // Failure or cancel reports false right away. If showLogin returns early because the
        // activity is finishing, callback is never called.
        if (checkLogin()) {
            callback(true)
        } else {
            lifecycleScope.launch(Dispatchers.Main) {
                isSHowLoginCallback.invoke()
                showLogin(
                    successListener = {
                        lifecycleScope.launch(Dispatchers.Main) {
                            // Because the coroutine runs in lifecycleScope, destroying the
                            // activity during this wait cancels it, and the true result is
                            // dropped.
                            delay(DEFAULT_LOGIN_DELAY_SECOND)
                            callback.invoke(true)
                        }
                    },
                    failedListener = {
                        callback.invoke(false)
                    },
                    cancelListener = {
                        callback.invoke(false)
                    },
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // finish runs for the toolbar home button, but super is still consulted and its result is
        // returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks that the activity is still alive before forwarding a result. runOnUiThread runs the
     * listener at once on the UI thread, or posts it there from another thread.
     */
    private class LoginResultListener(
        private val activity: BaseActivity<*>,
        private val successListener: () -> Unit,
        private val failedListener: () -> Unit
    ) : LoginResultCallback {
        override fun onSuccess() {
            if (activity.isFinishing || activity.isDestroyed) {
                LogUtils.logWarn("BaseActivity", "showLogin: login success but finish return")
                return
            }
            LogUtils.logDebug("BaseActivity", "showLogin: login success")
            activity.runOnUiThread {
                successListener.invoke()
            }
        }

        /**
         * errorCode is not forwarded, because failedListener takes no arguments.
         */
        override fun onFailure(errorCode: Int) {
            if (activity.isFinishing || activity.isDestroyed) {
                LogUtils.logWarn("BaseActivity", "showLogin: login failed but finish return")
                return
            }
            LogUtils.logDebug("BaseActivity", "showLogin: login failed")
            activity.runOnUiThread {
                failedListener.invoke()
            }
        }
    }

    companion object {
        /**
         * Passed to delay, which counts in milliseconds, so a successful login is reported 300 ms
         * later.
         */
        private const val DEFAULT_LOGIN_DELAY_SECOND = 300L
    }
}
