/*
 * Routes a caller's request to open the AI paint panel through a series of gates, ending either in
 * the panel itself or in a privacy-policy screen shown first. startAiPaintPanel checks the scene
 * and bundle and binds the caller package to the scene. It then rejects special device modes, busy
 * chart or stylization services and disabled functions. After a login check it calls
 * runningAiPaintPanel directly, or goes through startPrivacy, whose binder callback calls
 * runningAiPaintPanel when the user agrees. runningAiPaintPanel runs further checks (switch,
 * packages, network, image size and ratio) before posting startHomePanel to the main thread.
 * Failures report a status through reportPanelStatus, which also resets BusinessBinderManager for
 * every code other than SUCCESS.
 */
package com.oplus.aipaint.enter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.account.AccountHelper
import com.oplus.aipaint.base.cloud.DisableFunctionConfig
import com.oplus.aipaint.base.cloud.TangramConfigManger
import com.oplus.aipaint.base.fluid.FluidCardManager
import com.oplus.aipaint.base.guide.GuideDialog
import com.oplus.aipaint.base.manager.AiPaintSwitchGuideSnackBar
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.repository.imagecache.entity.EditImageDataSource
import com.oplus.aipaint.base.utils.ActivityLauncher
import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.base.utils.BitmapUtils
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.base.utils.WindowManagerNativeCompat
import com.oplus.aipaint.base.widget.toast.BackgroundToast
import com.oplus.aipaint.chart.ChartRouter
import com.oplus.aipaint.chart.IChartService
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.NetworkUtil
import com.oplus.aipaint.common.utils.PackageUtils
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.common.utils.SpecialModeHelper
import com.oplus.aipaint.common.utils.TaskScheduler
import com.oplus.aipaint.home.HomeRouter
import com.oplus.aipaint.open.AiPaintStatusCode
import com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback
import com.oplus.aipaint.open.IAiPaintPanelServiceCallback
import com.oplus.aipaint.statement.PrivacyPolicyActivity
import com.oplus.aipaint.stylization.StylizationRouter
import com.oplus.zoomwindow.OplusZoomWindowManager
import app.prefs.AppSettings

/**
 * Keeps no instance state. Everything shared lives in BusinessBinderManager, PanelActivityManager,
 * AppSettings and the config objects it calls, so separate instances act on the same state.
 */
class EnterServiceImplProxy {

    /**
     * Opens PrivacyPolicyActivity with a binder callback and decides which side finishes the entry
     * shell Activity. With a delay of 0 the shell finish is scheduled here, at the 250 ms default,
     * and the callback skips it. With a positive delay only the callback finishes the shell: after
     * that delay on agreement, or at once on refusal. If the callback never fires on the
     * positive-delay path, nothing here finishes the shell.
     */
    private fun startPrivacy(
        context: Context, sceneName: String, whichFunc: Int, bundle: Bundle,
        callerPackage: String, isFromActivity: Boolean, requestId: String?,
        delayCloseSelfActivityTime: Long,
    ) {
        // 延时为 0 时在入口处安排销毁占位壳，否则由隐私授权回调处理
        if (delayCloseSelfActivityTime == 0L) {
            LogUtils2.logDebug(TAG, "startPrivacy: entry schedule finishEntryShellWithPolicy (0->${FENTRY_DEFAULT_FINISH_DELAY_WHEN_ORIGIN_ZERO_MS}ms) sceneName=$sceneName")
            finishEntryShell(context, 0L, sceneName)
        } else {
            LogUtils2.logDebug(
                TAG,
                "startPrivacy: entry skip shell finish (delay>0) sceneName=$sceneName delayCloseSelfActivityTime=$delayCloseSelfActivityTime",
            )
        }
        // The stub is placed in the intent extras under the key "binder", which lets the receiving
        // screen call onGrantedState with the user's choice.
        val privacyBundle = Bundle()
        privacyBundle.putBinder("binder", object : IAiPaintPanelPrivacyCallback.Stub() {
            override fun onGrantedState(isAgree: Boolean, extra: Bundle?) {
                LogUtils2.logDebug(
                    TAG,
                    "onGrantedState: sceneName=$sceneName isAgree=$isAgree delayCloseSelfActivityTime=$delayCloseSelfActivityTime",
                )
                if (isAgree) {
                    // Agreement restarts the full set of running checks, using the original
                    // bundle, caller package and requestId captured by this closure.
                    runningAiPaintPanel(context, sceneName, bundle, callerPackage, isFromActivity, requestId)

                    if (delayCloseSelfActivityTime > 0) {
                        LogUtils2.logDebug(TAG, "onGrantedState agree: finishShell delayMs=$delayCloseSelfActivityTime sceneName=$sceneName")
                        finishActivityAfterDelay(context, delayCloseSelfActivityTime)
                    } else {
                        LogUtils2.logDebug(TAG, "onGrantedState agree: skip shell finish (delay==0, done at startPrivacy entry) sceneName=$sceneName")
                    }
                } else {
                    // Refusal goes through reportPanelStatus with a non-success code, so
                    // BusinessBinderManager is reset after the caller is notified.
                    reportPanelStatus(requestId, sceneName, AiPaintStatusCode.PARAMETER_PRIVACY_POLICY_NOT_AGREE)

                    if (delayCloseSelfActivityTime > 0) {
                        LogUtils2.logDebug(TAG, "onGrantedState disagree: finishShell immediate sceneName=$sceneName")
                        // This path passes 0 instead of the requested delay, so on refusal the
                        // shell closes as soon as the main thread runs the post.
                        finishActivityAfterDelay(context, 0L)
                    } else {
                        LogUtils2.logDebug(TAG, "onGrantedState disagree: skip shell finish (delay==0) sceneName=$sceneName")
                    }
                }
            }
        })

        val intent = Intent(context, PrivacyPolicyActivity::class.java)
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        intent.putExtra("whichFunc", whichFunc)
        intent.putExtras(privacyBundle)

        // Activity callers pass a task id of 0 to ActivityLauncher. Other callers look up the task
        // of the caller package.
        val taskId = if (isFromActivity) {
            0
        } else {
            PackageUtils.getTaskId(callerPackage)
        }

        val isPencil = sceneName == "pencil"
        // The launch runs inside addPlaceView's callback. Only for the "pencil" scene is the place
        // view removed again right after the launch.
        WindowManagerNativeCompat.addPlaceView(isPencil) {
            ActivityLauncher.launchActivity(context, intent, taskId)
            LogUtils2.logDebug(TAG, "startPrivacy")
            if (isPencil) {
                WindowManagerNativeCompat.removePlaceView()
            }
        }
        // Runs after the launch has been handed to addPlaceView and fires about 400 ms later on
        // TaskScheduler.
        hideZoomWindow()
    }

    /**
     * Posts the finish to the main thread after delay milliseconds. It does nothing when the
     * context is not an Activity. Being internal, it can be called from elsewhere in the same
     * module.
     */
    internal fun finishActivityAfterDelay(context: Context, delay: Long) {
        TaskScheduler.postToMain(delay) {
            finishActivityNow(delay, context)
        }
    }

    /**
     * 销毁入口占位壳 Activity：[delayCloseSelfActivityTime] 为 0 时使用默认延时。
     */
    private fun finishEntryShell(context: Context, delayCloseSelfActivityTime: Long, sceneName: String) {
        // Example: a delay of 0 resolves to 250 ms and a delay of 600 stays 600 ms. startPrivacy
        // always passes 0, so on that path the shell always closes after 250 ms.
        val finishDelayMs = if (delayCloseSelfActivityTime == 0L) {
            FENTRY_DEFAULT_FINISH_DELAY_WHEN_ORIGIN_ZERO_MS
        } else {
            delayCloseSelfActivityTime
        }
        LogUtils2.logDebug(
            TAG,
            "finishEntryShellWithPolicy: sceneName=$sceneName delayCloseSelfActivityTime=$delayCloseSelfActivityTime resolvedFinishDelayMs=$finishDelayMs",
        )
        finishActivityAfterDelay(context, finishDelayMs)
    }

    private fun hideZoomWindow() {
        // runCatching swallows any exception from the zoom window manager, so a failure here
        // cannot escape the delayed task.
        val HIDE_DELAY = 400L
        TaskScheduler.executeDelayed(HIDE_DELAY) {
            runCatching {
                val zoomWindowManager = OplusZoomWindowManager.getInstance()
                zoomWindowManager.hideZoomWindow(12)
            }
        }
    }

    /**
     * The as? cast makes this a no-op for Service or application contexts. The delay is used only
     * for the log line.
     */
    private fun finishActivityNow(delay: Long, context: Context) {
        LogUtils2.logDebug(TAG, "finishActivity: delay=$delay")
        (context as? Activity)?.finish()
    }

    /**
     * Shows a snack bar whose action opens the settings Activity by class name. NEW_TASK is added
     * because the context may not be an Activity.
     */
    private fun showFunctionClosedTips(context: Context) {
        AiPaintSwitchGuideSnackBar.show(
            context.getString(R.string.toast_function_close_tips),
            context.getString(R.string.toast_function_close_settings),
            viewCallBack = {
                val settingIntent = Intent().setClassName(context, "com.oplus.aipaint.settings.SettingActivity")
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(settingIntent)
            }
        )
    }

    /**
     * When HomeRouter has no UI, nothing is launched and no status is reported, but
     * refreshBinderWrap still runs. SUCCESS is reported from the lambda passed to
     * startHomeActivityWithTask, and only for non-Activity callers. enterCallback is the proxy
     * that posted this call.
     */
    private fun startHomePanel(
        context: Context,
        sceneName: String,
        callerPackage: String,
        bundle: Bundle,
        isFromActivity: Boolean,
        enterCallback: EnterServiceImplProxy,
        requestId: String?,
    ) {
        val homeUi = HomeRouter.getInstance().getUi()
        homeUi?.startHomeActivityWithTask(context, sceneName, callerPackage, bundle, isFromActivity) {
            if (!isFromActivity) {
                enterCallback.reportPanelStatus(requestId, sceneName, AiPaintStatusCode.SUCCESS)
            }
        }
        // Runs whether or not the home UI was found, after runningAiPaintPanel removed the
        // caller's binder callback.
        BusinessBinderManager.refreshBinderWrap(callerPackage, sceneName)
    }

    /**
     * Checks run in a fixed order. First come zen mode, children mode and a non-system user, then
     * super power saving, then a phone in landscape. Each rejection shows its own toast and
     * returns true. Example: a phone in landscape with no special mode gets the "not work in
     * current mode" toast and true. A tablet in landscape passes, because isPhoneMode is false.
     */
    private fun checkInterception(context: Context): Boolean {
        var isHandled = false
        val isChildOpen = SpecialModeHelper.isChildrenModeOn()
        val isCurrentUser = SpecialModeHelper.isSystemUser()
        val isZenMode = SpecialModeHelper.isZenMode()
        if (isZenMode || isChildOpen || !isCurrentUser) {
            BackgroundToast.create2(context, context.resources.getString(R.string.toast_not_work_in_current_mode)).show()
            isHandled = true
        } else {
            val isPowerSave = SpecialModeHelper.isSupperPowerSaveMode()
            if (isPowerSave) {
                BackgroundToast.create2(context, context.resources.getString(R.string.toast_not_work_power_saving)).show()
                isHandled = true
            } else {
                val isSmallScreen = ScreenUtils.isPhoneMode() && ScreenUtils.isLandscape()
                if (isSmallScreen) {
                    LogUtils2.logDebug(TAG, "interception: isSmallScreen & isLandScape")
                    BackgroundToast.create2(context, context.resources.getString(R.string.toast_not_work_in_current_mode)).show()
                    return true
                }
            }
        }
        return isHandled
    }

    /**
     * A null callback does nothing. Otherwise the callback is removed under the package name
     * resolved from the context.
     */
    fun unregisterCallback(context: Context, callback: IAiPaintPanelServiceCallback?) {
        LogUtils2.logInfo(TAG, "unRegisterCallback: ${callback != null}")
        callback?.let {
            val callPackage = PackageUtils.getCallingPackageName(context)
            LogUtils2.logInfo(TAG, "unRegisterCallback: callPackage = ${LogUtils2.maskString(callPackage)}")
            BusinessBinderManager.unregisterBinderCallback(callPackage, it)
        }
    }

    /**
     * Same as unregisterCallback, but uses the package name given by the caller instead of
     * resolving it from the context.
     */
    fun unregisterCallbackForPackage(context: Context, callPackage: String, callback: IAiPaintPanelServiceCallback?) {
        LogUtils2.logInfo(TAG, "unRegisterCallback: ${callback != null}")
        callback?.let {
            LogUtils2.logInfo(TAG, "unRegisterCallback: callPackage = ${LogUtils2.maskString(callPackage)}")
            BusinessBinderManager.unregisterBinderCallback(callPackage, it)
        }
    }

    /**
     * The notify call always comes first. For any code whose value differs from SUCCESS,
     * BusinessBinderManager.reset runs afterwards. Example: AI_PAINT_SWITCH_OFF is notified and
     * then reset. SUCCESS is only notified.
     */
    fun reportPanelStatus(requestId: String?, sceneName: String, statusCode: AiPaintStatusCode) {
        BusinessBinderManager.notifySceneAiPaintPanelState(requestId, sceneName, statusCode.value, statusCode.name)
        if (statusCode.value != AiPaintStatusCode.SUCCESS.value) {
            BusinessBinderManager.reset()
        }
    }

    /**
     * Finishes every panel and resets the binder manager whatever the scene. sceneName is used
     * only in the log.
     */
    fun destroyAiPaintPanel(sceneName: String?) {
        LogUtils2.logInfo(TAG, "destroyAiPaintPanel: $sceneName")
        PanelActivityManager.finishAllPanels()
        BusinessBinderManager.reset()
    }

    /**
     * Returns 3 while secrecy is open. Otherwise it returns the disable status read before any
     * reload. The reload, started only once the privacy policy no longer needs showing, can
     * therefore affect only later calls. sceneName is not used.
     */
    fun getPaintPanelSupportStatus(sceneName: String?): Int {
        val isSecrecyOpen = AppSecrecyFeatureUtils.isSecrecyOpen()
        if (isSecrecyOpen) {
            LogUtils2.logWarn(TAG, "isPaintPanelSupport: isSecrecyOpen")
            return 3
        } else {
            val status = DisableFunctionConfig.getDisableStatus()
            var isLoadDisableConfig = false
            if (!AppSettings.shouldShowPrivacyPolicyAlert()) {
                isLoadDisableConfig = true
                LogUtils2.logInfo(TAG, "isPaintPanelSupport: loadDisableConfig")
                TangramConfigManger.loadDisableConfig(true)
            }
            LogUtils2.logInfo(TAG, "isPaintPanelSupport: disableStatus = $status, loadDisableConfig = $isLoadDisableConfig")
            return status
        }
    }

    /**
     * Boolean counterpart of getPaintPanelSupportStatus. It answers false while secrecy is open,
     * otherwise whether not all functions are disabled, using the value read before the reload.
     */
    fun isPaintPanelSupported(sceneName: String?): Boolean {
        val isSecrecyOpen = AppSecrecyFeatureUtils.isSecrecyOpen()
        if (isSecrecyOpen) {
            LogUtils2.logWarn(TAG, "isPaintPanelSupport: isSecrecyOpen")
            return false
        } else {
            val isAllFunctionDisable = DisableFunctionConfig.isAllFunctionDisable()
            var isLoadDisableConfig = false
            if (!AppSettings.shouldShowPrivacyPolicyAlert()) {
                isLoadDisableConfig = true
                LogUtils2.logInfo(TAG, "isPaintPanelSupport: loadDisableConfig")
                TangramConfigManger.loadDisableConfig(true)
            }
            LogUtils2.logInfo(TAG, "isPaintPanelSupport: isAllFunctionDisable = $isAllFunctionDisable, loadDisableConfig = $isLoadDisableConfig")
            return !isAllFunctionDisable
        }
    }

    /**
     * Registers the callback under the package resolved from the context. The package is masked in
     * the lazily built log message.
     */
    fun registerCallback(context: Context, callback: IAiPaintPanelServiceCallback?) {
        LogUtils2.logInfo(TAG, "registerCallback: ${callback != null}")
        callback?.let {
            val callPackage = PackageUtils.getCallingPackageName(context)
            LogUtils2.logInfoLazy(TAG) { "registerCallback: callPackage = ${LogUtils2.maskString(callPackage)}" }
            BusinessBinderManager.registerBinderCallback(callPackage, it)
        }
    }

    /**
     * Variant for callers that already know the package name. A null callback is ignored, just as
     * in the other overload.
     */
    fun registerCallback(context: Context, callPackage: String, callback: IAiPaintPanelServiceCallback?) {
        LogUtils2.logInfo(TAG, "registerCallback: ${callback != null}")
        callback?.let {
            LogUtils2.logInfoLazy(TAG) { "registerCallback: callPackage = ${LogUtils2.maskString(callPackage)}" }
            BusinessBinderManager.registerBinderCallback(callPackage, it)
        }
    }

    /**
     * The second stage of a launch, reached directly or after privacy agreement. Some exits report
     * a status; others return silently. The silent exits are an empty origin or caller package,
     * and a missing network. Open panels are closed before the package check, so they are closed
     * even when the request is then dropped.
     */
    fun runningAiPaintPanel(
        context: Context, sceneName: String, bundle: Bundle, callerPackage: String, isFromActivity: Boolean, requestId: String?
    ) {
        val isFunctionOpen = AppSettings.getFunctionOpenStatus()
        if (!isFunctionOpen) {
            LogUtils2.logWarn(TAG, "runningAiPaintPanel: ai paint switch is close")
            TaskScheduler.postToMain {
                showFunctionClosedTips(context)
            }
            reportPanelStatus(requestId, sceneName, AiPaintStatusCode.AI_PAINT_SWITCH_OFF)
            return
        }
        // Every existing panel is closed before any further check.
        PanelActivityManager.finishAllPanels()
        val originPackage = bundle.getString("originPackage")
        if (originPackage.isNullOrEmpty() || callerPackage.isEmpty()) {
            LogUtils2.logWarn(TAG, "runningAiPaintPanel: package is null")
            return
        }

        // The function id comes from the bundle, with 0 when missing. A disabled function reports
        // NOT_INSTALL_OR_SUPPORT.
        val function = bundle.getInt("function", 0)
        val isFunctionDisable = DisableFunctionConfig.isDisable(function)
        if (isFunctionDisable) {
            BackgroundToast.create2(context, context.resources.getString(R.string.toast_function_disable_tips)).show()
            reportPanelStatus(requestId, sceneName, AiPaintStatusCode.NOT_INSTALL_OR_SUPPORT)
            return
        } else {
            // A missing network shows a toast but reports no status to the caller.
            val isConnected = NetworkUtil.isNetworkConnected()
            if (!isConnected) {
                BackgroundToast.create2(context, context.resources.getString(R.string.network_error_title)).show()
                return
            }
            // Image checks run only when the bundle has a "uri" string. Without one the launch
            // continues with no size or ratio checks.
            val uriStr = bundle.getString("uri")
            if (uriStr != null) {
                val uri = Uri.parse(uriStr)
                if (uri != null) {
                    // pair.first is the size-validity flag and pair.second is a nullable aspect
                    // ratio. A false flag rejects the image as too small.
                    val pair = BitmapUtils.checkBitmapValidity(uri)
                    val isBitmapTooSmall = !pair.first
                    if (isBitmapTooSmall) {
                        BackgroundToast.create2(context, context.resources.getString(R.string.error_picture_too_small)).show()
                        reportPanelStatus(requestId, sceneName, AiPaintStatusCode.AI_PAINT_IMAGE_TOO_SMALL)
                        return
                    }
                    val editImageDataSource = EditImageDataSource().apply {
                        parseOriginData(sceneName, bundle)
                    }
                    // A null ratio skips both ratio checks. Chart accepts ratios from 0.2 to 5,
                    // and style accepts 0.338 to 2.95. Example: a ratio of 3.0 passes chart but
                    // fails style. Style is checked first, so when both fail only its toast shows.
                    // Both failures report AI_PAINT_IMAGE_TOO_SMALL.
                    pair.second?.let { ratio ->
                        val maxChartBit = editImageDataSource.isJumpChartFunction() && (ratio < 0.2f || ratio > 5f)
                        val maxStyleBit = editImageDataSource.isJumpStyleFunction() && (ratio < 0.338f || ratio > 2.95f)
                        LogUtils2.logWarn(TAG, "runningAiPaintPanel: maxStyleBit$maxStyleBit  maxChartBit$maxChartBit")
                        if (maxStyleBit) {
                            BackgroundToast.create2(
                                context, context.resources.getString(
                                    R.string.support_range_place, 3, 1
                                )
                            ).show()
                            reportPanelStatus(requestId, sceneName, AiPaintStatusCode.AI_PAINT_IMAGE_TOO_SMALL)
                            return
                        }
                        if (maxChartBit) {
                            BackgroundToast.create2(
                                context, context.resources.getString(
                                    R.string.support_range_place, 5, 1
                                )
                            ).show()
                            reportPanelStatus(requestId, sceneName, AiPaintStatusCode.AI_PAINT_IMAGE_TOO_SMALL)
                            return
                        }
                    }
                }
            }
            // The bundle handed on to startHomePanel carries the scene name under "sceneName".
            bundle.putString("sceneName", sceneName)
            // The caller's binder callback is removed before the panel launch is posted.
            BusinessBinderManager.removeBinderCallback(callerPackage)

            // In split-screen mode the launch is posted 400 ms late, otherwise at once.
            val isInSplitScreenModeT2 = ScreenUtils.isInSplitScreenMode2()
            val delayTime = if (isInSplitScreenModeT2) {
                400L
            } else {
                0L
            }
            TaskScheduler.postToMain(delayTime) {
                startHomePanel(context, sceneName, callerPackage, bundle, isFromActivity, this, requestId)
            }
            // The reload runs after the launch is posted, so this launch relies on the disable
            // state already checked above.
            TangramConfigManger.loadDisableConfig(true)
            return
        }
    }

    /**
     * When isFromActivity is true, the caller package is taken from the parsed bundle data;
     * otherwise it comes from the calling identity. delayCloseSelfActivityTime controls when the
     * entry shell finishes on the login and privacy paths. Each early exit finishes the entry
     * context at once.
     */
    fun startAiPaintPanel(
        context: Context, sceneName: String?, bundle: Bundle?, isFromActivity: Boolean = false, delayCloseSelfActivityTime: Long = 0L
    ) {
        // A null or empty scene, or a null bundle, ends the request with
        // MISSING_REQUIRED_PARAMETERS.
        if (sceneName.isNullOrEmpty() || bundle == null) {
            LogUtils2.logWarn(TAG, "startAiPaintPanel: $sceneName, bundle is null")
            // No request id can be parsed without a bundle, so the failure is reported with an
            // empty id. The caller's callback is tied to the scene first, so the code reaches it.
            val pkg = if (isFromActivity) bundle?.getString("callerPackage") else null
            BusinessBinderManager.refreshBinderWrap(pkg ?: PackageUtils.getCallingPackageName(context), sceneName ?: "")
            reportPanelStatus("", sceneName ?: "", AiPaintStatusCode.MISSING_REQUIRED_PARAMETERS)
            finishActivityAfterDelay(context, 0L)
        } else {
            // parseOriginData fills requestId and callerPackage from the bundle for this scene.
            val editImageDataSource = EditImageDataSource().apply {
                parseOriginData(sceneName, bundle)
            }
            val requestId = editImageDataSource.requestId
            LogUtils2.logInfo(TAG, "startAiPaintPanel: requestId $requestId")
            val pkg = if (isFromActivity) {
                editImageDataSource.callerPackage
            } else {
                null
            }
            // Falls back to the calling package when the bundle gave none or the call is not from
            // an Activity.
            val callerPackage = pkg ?: PackageUtils.getCallingPackageName(context)
            BusinessBinderManager.refreshBinderWrap(callerPackage, sceneName)

            // An intercepted request reports OTHER_CODE, and its toast was already shown by
            // checkInterception.
            val isInterception = checkInterception(context)
            if (isInterception) {
                reportPanelStatus(requestId, sceneName, AiPaintStatusCode.OTHER_CODE)
                finishActivityAfterDelay(context, 0L)
                return
            }
            // Both services must allow a direct launch. A missing service counts the same as a
            // busy one. Example: a null chart service makes isChartCanLaunchDirectly false, so the
            // tips name the chart function.
            val chartService: IChartService? = ChartRouter.getInstance().getService()
            val isChartCanLaunchDirectly = chartService != null && chartService.canLaunchDirectly()

            val stylizationService = StylizationRouter.getInstance().getService()
            val isStylizationCanLaunchDirectly = stylizationService != null && stylizationService.canLaunchDirectly()
            if (!isChartCanLaunchDirectly || !isStylizationCanLaunchDirectly) {
                LogUtils2.logWarn(TAG, "startAiPaintPanel: isRunning")
                val isInSplitScreenModeT2 = ScreenUtils.isInSplitScreenMode2()
                LogUtils2.logDebug(TAG, "startAiPaintPanel isInSplitScreenMode:$isInSplitScreenModeT2")
                val delayTime = if (isInSplitScreenModeT2) {
                    300L
                } else {
                    0L
                }
                TaskScheduler.postToMain(delayTime) {
                    showMultiTaskRunningTips(isChartCanLaunchDirectly, context, this, isFromActivity)
                }
                // PANEL_IS_RUNNING is sent straight to BusinessBinderManager rather than through
                // reportPanelStatus, so this path does not reset the manager.
                BusinessBinderManager.notifySceneAiPaintPanelState(
                    editImageDataSource.requestId, sceneName, AiPaintStatusCode.PANEL_IS_RUNNING.value, "PANEL_IS_RUNNING"
                )
                finishActivityAfterDelay(context, 0L)
                return
            }

            // Only function 1 with type one disabled, or function 2 with type two disabled, is
            // rejected here. Other function values move on to the login check.
            val function = bundle.getInt("function", 0)
            val isChartKnownButDisable = DisableFunctionConfig.isDisableTypeOne() && function == 1
            val isStyleKnownButDisable = DisableFunctionConfig.isDisableTypeTwo() && function == 2
            if (isChartKnownButDisable || isStyleKnownButDisable) {
                LogUtils2.logWarn(TAG, "startAiPaintPanel: isChartDisable$isChartKnownButDisable isStyleDisable$isStyleKnownButDisable")
                BackgroundToast.create2(context, context.getString(R.string.toast_function_disable_tips)).show()
                reportPanelStatus(requestId, sceneName, AiPaintStatusCode.OTHER_CODE)
                finishActivityAfterDelay(context, 0L)
                return
            }
            // Everything after this point runs in the checkLogin callback. whichFunc re-reads the
            // same "function" value.
            AccountHelper.checkLogin(context) { isLogin ->
                val shouldShowPrivacy = AppSettings.shouldShowPrivacyPolicyAlert()
                val isAgreePrivacy = !shouldShowPrivacy
                val whichFunc = bundle.getInt("function", 0)
                val hasShowGuide = GuideDialog.isGuideHidden(whichFunc)

                LogUtils2.logDebug(TAG, "startAiPaintPanel: $sceneName, isAgreePrivacy: $isAgreePrivacy, isLogin: $isLogin, callerPackage: ${LogUtils2.maskString(callerPackage)}")
                // The direct path needs all three: logged in, privacy already accepted, and the
                // guide hidden for this function. Example: logged in and accepted but with the
                // guide still showing, the request goes through startPrivacy.
                val directSkipPrivacySetup = isLogin && !shouldShowPrivacy && hasShowGuide
                if (directSkipPrivacySetup) {
                    LogUtils2.logDebug(
                        TAG,
                        "panelFlowBranch: direct_runningAiPaintPanel sceneName=$sceneName delayCloseSelfActivityTime=$delayCloseSelfActivityTime whichFunc=$whichFunc",
                    )
                    // On this path the shell is finished with the caller's delay, where 0 resolves
                    // to 250 ms, before the running checks start.
                    finishEntryShell(context, delayCloseSelfActivityTime, sceneName.orEmpty())
                    runningAiPaintPanel(context, sceneName, bundle, callerPackage, isFromActivity, requestId)
                    hideZoomWindow()
                } else {
                    LogUtils2.logDebug(
                        TAG,
                        "panelFlowBranch: startPrivacy sceneName=$sceneName delayCloseSelfActivityTime=$delayCloseSelfActivityTime isLogin=$isLogin isAgreePrivacy=$isAgreePrivacy hasShowGuide=$hasShowGuide whichFunc=$whichFunc",
                    )
                    // Sends CLOSE_PRIVACY_ACTION within the app process through the application
                    // context. It then closes all panels and removes the caller's binder callback
                    // before the privacy screen opens.
                    val packageContext = context.applicationContext
                    val intent = Intent("com.oplus.aipaint.CLOSE_PRIVACY_ACTION")
                    LocalBroadcastManager.getInstance(packageContext).sendBroadcast(intent)
                    PanelActivityManager.finishAllPanels()
                    BusinessBinderManager.removeBinderCallback(callerPackage)
                    startPrivacy(
                        context, sceneName, whichFunc, bundle, callerPackage,
                        isFromActivity, requestId,
                        delayCloseSelfActivityTime
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Log tag shared by every message in this class.
         */
        private const val TAG = "EnterImplProxy"

        /** delayCloseSelfActivityTime 为 0 时占位壳默认销毁延时（毫秒） */
        private const val FENTRY_DEFAULT_FINISH_DELAY_WHEN_ORIGIN_ZERO_MS = 250L

        /**
         * Names the busy function, with chart taking precedence when both are busy. The action
         * hides the zoom window and opens that function. Chart gets "from_mutual_exclusion";
         * stylization gets "isFromFluidCard" and "showGeneratePage". For Activity callers,
         * "localStartTaskId" is added only when FluidCardManager's task id is valid.
         */
        private fun showMultiTaskRunningTips(
            isChartCanLaunchDirectly: Boolean, context: Context, enterCallback: EnterServiceImplProxy, isFromActivity: Boolean
        ) {
            val runningFunName = if (!isChartCanLaunchDirectly) {
                context.getString(R.string.home_chart_func)
            } else {
                context.getString(R.string.home_style_func_v2)
            }
            val content = context.getString(R.string.multi_task_running_tips, runningFunName)
            AiPaintSwitchGuideSnackBar.show(
                content,
                context.getString(R.string.toast_export_view),
                viewCallBack = {
                    enterCallback.hideZoomWindow()
                    val bundle = Bundle()
                    if (!isChartCanLaunchDirectly) {
                        if (isFromActivity) {
                            val taskId = FluidCardManager.getTaskId()
                            if (PackageUtils.isTaskIdValid(taskId)) {
                                bundle.putInt("localStartTaskId", taskId)
                            }
                        }
                        bundle.putBoolean("from_mutual_exclusion", true)
                        ChartRouter.getInstance().getUi()?.startChartActivity(context, bundle)
                    } else {
                        if (isFromActivity) {
                            val taskId = FluidCardManager.getTaskId()
                            if (PackageUtils.isTaskIdValid(taskId)) {
                                bundle.putInt("localStartTaskId", taskId)
                            }
                        }
                        bundle.putBoolean("isFromFluidCard", true)
                        bundle.putBoolean("showGeneratePage", true)
                        StylizationRouter.getInstance().getUi()?.startStylizationActivity(context, bundle)
                    }
                }
            )
        }
    }
}
