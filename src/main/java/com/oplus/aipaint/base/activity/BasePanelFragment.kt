/*
 * Hosts the fragment's content in a draggable bottom-sheet dialog instead of the fragment's own
 * view, and manages that dialog's lifecycle, insets and exit paths. onCreateView tears down any
 * earlier dialog and calls createPanelDialog, which inflates the shared panel layout, adds the
 * subclass layout, and wires the toolbar, the collapse callback, the show listener that installs
 * an insets listener, and the animation listeners. Animation flags are shared state:
 * dismissPanelDialog stores a callback that runs when the dismiss animation ends, and
 * onHiddenChanged queues a show until that moment. A collapse leads to finishOrMoveToBack, which
 * clears the activity content background; onResume restores it. A watermark notice with a
 * three-second countdown and a confirm dialog with a checkbox are also built here.
 */
package com.oplus.aipaint.base.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.dialog.b_2
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.widget.DispatchEventBottomSheetDialog
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.PrefUtil
import com.oplus.aipaint.common.utils.SystemBarUtils
import com.oplus.aipaint.open.AiPaintStatusCode
import com.support.appcompat.R as AppcompatR
import com.support.panel.R as PanelR
import app.prefs.AppSettings
import app.trace.TraceState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BasePanelFragment<T : BaseViewModel> : BaseFragment<T>(), PanelController {

    /**
     * Rebuilt on every onCreateView; the dismiss callbacks set it to null before the activity
     * finishes.
     */
    protected var panelDialog: DispatchEventBottomSheetDialog? = null
    private var bottomSheet: View? = null
    private var bottomSheetBehavior: COUIBottomSheetBehavior<*>? = null
    private var bottomSheetCallback: COUIBottomSheetBehavior.COUIBottomSheetCallback? = null
    protected var imageInfo: ImageInfo? = null
        private set
    private var confirmDialog: AlertDialog? = null
    private var showAnimationRunning = false
    /**
     * True from dismiss-animation start to end; onHiddenChanged reads it to choose between showing
     * now and queuing pendingShowRunnable.
     */
    private var isDismissAnimationRunning = false
    /**
     * Set by dismissPanelDialog and invoked at dismiss-animation end; it stays set after running,
     * so it runs again at any later dismiss-animation end until replaced.
     */
    private var dismissCallback: (() -> Unit)? = null
    /**
     * Run at dismiss-animation end; it clears itself after showing the dialog.
     */
    private var pendingShowRunnable: Runnable? = null
    private var insetsListener: View.OnApplyWindowInsetsListener? = null
    lateinit var toolBar: COUIToolbar
    lateinit var topDivider: View
    /**
     * Larger of the navigation bar height and its inset; 0 until the first insets pass, and
     * subtracted in getMaxPanelHeight.
     */
    var bottomPadding: Int = 0
        private set
    private var watermarkDialog: AlertDialog? = null
    private val maskColor: Int = AppContextHolder.applicationContext.getColor(AppcompatR.color.coui_color_mask)
    /**
     * Set when finishOrMoveToBack cleared the content background; onResume restores maskColor and
     * resets it.
     */
    private var clearedBackgroundForMoveToBack = false

    /** 设置 BottomSheetBehavior 回调 */
    private fun setupBottomSheetBehavior() {
        // The as? cast yields null for any other behavior type; then no callback is added and
        // getBottomSheetBehaviorOrNull returns null.
        bottomSheetBehavior = panelDialog?.behavior as? COUIBottomSheetBehavior<*>
        val callback = object : COUIBottomSheetBehavior.COUIBottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                LogUtils2.logDebug("BasePanelFragment", "onStateChanged newState: $newState")
                // With a peek height of 0, a collapsed sheet has no visible part, so collapse is
                // treated as leaving the panel.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    finishOrMoveToBack()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }
        bottomSheetCallback = callback
        bottomSheetBehavior?.addBottomSheetCallback(callback)
    }

    /** 设置显示监听器 */
    private fun attachShowListener() {
        // Runs on every show, so each show reinstalls the decor view's listener and requests a
        // fresh insets pass.
        panelDialog?.setOnShowListener { dialog ->
            attachInsetsListener()
        }
    }

    /** 设置窗口 Insets 监听器 */
    private fun attachInsetsListener() {
        val window = panelDialog?.window ?: return
        val decorView = window.decorView ?: return
        insetsListener = View.OnApplyWindowInsetsListener { _, insets ->
            updateBottomPadding(insets)
            onWindowInsetsApplied(insets)
            insets
        }
        decorView.setOnApplyWindowInsetsListener(insetsListener)
        // Forces an immediate dispatch so the padding is computed on show instead of waiting for
        // the next insets change.
        decorView.requestApplyInsets()
    }

    /** 更新底部内边距 */
    private fun updateBottomPadding(windowInsets: WindowInsets) {
        // requireActivity throws once the fragment is detached; any failure is only logged and the
        // padding stays as it was.
        runCatching {
            // Reports the navigation bar size even while the bar is hidden; this call needs API 30
            // or later.
            val insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars()
            )
            val activity = requireActivity()
            // Example: bar height 126 with inset 0 gives 126; inset 144 gives 144.
            val calculatedPadding = maxOf(
                SystemBarUtils.getNavigationBarHeight(activity),
                insets.bottom
            )

            // If both values are 0 the hook still runs on each pass; otherwise it runs only when
            // the value changes.
            if (bottomPadding == 0 || bottomPadding != calculatedPadding) {
                bottomPadding = calculatedPadding
                onBottomPaddingChanged(calculatedPadding)
            }
            LogUtils2.logDebug("BasePanelFragment", "updateBottomPadding: bottomPadding=$bottomPadding")

            // The returns leave updateBottomPadding entirely, so setPadding is skipped when the
            // container already has this bottom padding.
            panelDialog?.let { dialog ->
                val mainContainer = dialog.contentView ?: return
                val currentPadding = mainContainer.paddingBottom
                if (currentPadding == bottomPadding) return
                mainContainer.setPadding(
                    mainContainer.paddingLeft,
                    mainContainer.paddingTop,
                    mainContainer.paddingRight,
                    bottomPadding
                )
            }
        }.onFailure { throwable ->
            LogUtils2.logError("BasePanelFragment", "updateBottomPadding: error ${throwable.message}")
        }
    }

    protected fun getBottomSheetBehaviorOrNull(): COUIBottomSheetBehavior<*>? {
        return bottomSheetBehavior
    }

    /** 获取对话框主题资源 ID */
    @StyleRes
    open fun getDialogThemeResId(): Int {
        return PanelR.style.COUIHandleBottomSheetDialog
    }

    /** 配置对话框属性 */
    open fun configureDialog(dialog: COUIBottomSheetDialog) {
        dialog.apply {
            setIsHandlePanel(true)
            setHandleViewHasPressAnim(false)
            // The drag view keeps its space; only its drawable is tinted transparent.
            if (!isDragViewVisible()) {
                setPanelDragViewDrawableTintColor(Color.TRANSPARENT)
            }
            setCanPullUp(false)
            setSkipCollapsed(false)
            setFirstShowCollapsed(false)
            setDraggable(true)
            setIsShowInMaxHeight(false)
            // Back and outside touches do not cancel the sheet; it is closed through the gesture
            // callback, the collapse state or an explicit dismiss.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Puts the half-expanded state at 99.9% of the height, so it looks the same as fully
            // expanded.
            behavior.halfExpandedRatio = 0.999f
        }
    }

    abstract fun getContentLayoutId(): Int

    abstract fun onToolBarReady(toolBar: COUIToolbar)

    abstract fun onContentViewCreated(view: View)

    abstract fun shouldShowOnCreate(): Boolean

    open fun isDragViewVisible(): Boolean = true

    /**
     * Requires all three checks, because context can be non-null while the fragment is detached
     * and vice versa.
     */
    protected fun isFragmentAttached(): Boolean {
        return isAdded && context != null && !isDetached
    }

    private fun createPanelDialog(container: ViewGroup?) {
        val dialog = DispatchEventBottomSheetDialog(requireContext(), getDialogThemeResId())
        panelDialog = dialog
        dialog.apply {
            setNavColor(0)
            setFollowWindowChange(false)
            setCouiPanelEdgeToEdgeEnable(true)
            setContentView(LayoutInflater.from(context).inflate(R.layout.base_panel_layout, null))
            val mainContainer = contentView.findViewById<LinearLayout>(R.id.mainContainer)
            // The !! throws if the shared panel layout lacks these ids.
            toolBar = contentView.findViewById<COUIToolbar>(R.id.toolBar)!!
            topDivider = contentView.findViewById<View>(R.id.top_divider)!!
            bottomSheet = findViewById(AppcompatR.id.design_bottom_sheet)
            mainContainer.addView(
                LayoutInflater.from(context).inflate(
                    getContentLayoutId(),
                    null
                )
            )
            // Order matters: subclass hooks see the built views before configureDialog runs,
            // configureDialog then overrides skipCollapsed to false, and the show listener is
            // attached before the first show so that show installs the insets listener.
            setPeekHeight(0)
            setSkipCollapsed(true)
            setupBottomSheetBehavior()
            onToolBarReady(toolBar)
            onContentViewCreated(contentView)
            configureDialog(this)
            attachShowListener()
            // When false, the dialog stays hidden until onHiddenChanged(false) shows it.
            if (shouldShowOnCreate()) {
                show()
            }
            // 回调时走统一返回处理
            setGestureCallback {
                backToFrontPage()
            }
            setAnimationListener(object : COUIBottomSheetDialog.OnAnimationListener {
                override fun onShowAnimationStart() {
                    super.onShowAnimationStart()
                    showAnimationRunning = true
                    this@BasePanelFragment.onPanelShowAnimationStart()
                }

                override fun onShowAnimationEnd() {
                    super.onShowAnimationEnd()
                    showAnimationRunning = false
                    this@BasePanelFragment.onPanelShowAnimationEnd()
                }

                override fun onDismissAnimationStart() {
                    super.onDismissAnimationStart()
                    isDismissAnimationRunning = true
                }

                // The stored callback runs before any queued show, so a finish triggered there
                // happens before a re-show.
                override fun onDismissAnimationEnd() {
                    super.onDismissAnimationEnd()
                    isDismissAnimationRunning = false
                    dismissCallback?.invoke()
                    pendingShowRunnable?.run()
                }
            })
            setOutsideMaskColor(0)
        }
    }

    /**
     * True only while the setting is on and the shown flag is unset; showAiWatermarkDialog sets
     * the flag, so this returns true at most until the notice has been shown once.
     */
    fun shouldShowAiWatermark(): Boolean {
        val watermarkOpen = AppSettings.isWatermarkOpen
        val shownOnce = PrefUtil.getValue("isShowMarkSetting", false)
        return !shownOnce && watermarkOpen
    }

    /** 监听窗口 Insets 变化 */
    open fun onWindowInsetsApplied(windowInsets: WindowInsets) {
        // 子类可以重写此方法来处理 Insets 变化
    }

    /** 当底部内边距变化时回调 */
    protected open fun onBottomPaddingChanged(newPadding: Int) {
        // 子类可以重写此方法来处理内边距变化
    }

    /** Hook: 拉起动画开始 */
    open fun onPanelShowAnimationStart() {
        LogUtils2.logDebug("BasePanelFragment", "onPanelShowAnimationStart")
    }

    /** Hook: 拉起动画结束 */
    open fun onPanelShowAnimationEnd() {
        LogUtils2.logDebug("BasePanelFragment", "onPanelShowAnimationEnd")
    }
    fun showAiWatermarkDialog() {
        val ctx = context ?: return
        // One of two brand strings, chosen by device type, fills the title and guide texts.
        val brand = if (DeviceUtils.isOnePlus) {
            getString(R.string.oneplus_ai)
        } else {
            getString(R.string.oppo_ai)
        }
        val title = getString(R.string.dialog_ai_watermark_title1, brand)
        val guide = getString(
            R.string.dialog_ai_watermark_title2,
            getString(R.string.action_setting),
            brand,
            getString(R.string.app_name),
            getString(R.string.settings_ai_watermark_switch_v1)
        )
        // The count of 3 matches the first label the countdown loop sets.
        val cancelMessage = ctx.resources.getQuantityString(
            R.plurals.dialog_ai_watermark_show_delay_v1, 3, 3
        )
        watermarkDialog = b_2(ctx).apply {
            setTitle(R.string.dialog_ai_watermark_title)
            setMessage(title + "\n" + guide)
            // The listener passed here turns the watermark setting off; the negative button's
            // listener turns it on.
            U(R.string.dialog_ai_watermark_cancel, { d, _ ->
                AppSettings.isWatermarkOpen = false
            }, true)
            setNegativeButton(
                cancelMessage,
                DialogInterface.OnClickListener { d, _ ->
                    AppSettings.isWatermarkOpen = true
                })
            setCancelable(false)
        }.show()
        // Written right after show, before any button is pressed, so the notice is not offered
        // again even if left unanswered.
        PrefUtil.setValue("isShowMarkSetting", true)
        // getButton returns a button only after show() has created the dialog views.
        val btn = watermarkDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
        btn?.setEnabled(false)
        // The loop shows 3, 2, 1 for one second each, then enables the button after about 3 s;
        // lifecycleScope cancels it if the fragment is destroyed.
        lifecycleScope.launch {
            for (i in 3 downTo 1) {
                val text = AppContextHolder.applicationContext.getResources()
                    .getQuantityString(R.plurals.dialog_ai_watermark_show_delay_v1, i, i)
                btn?.setText(text)
                if (btn != null) {
                    btn.setEnabled(false)
                }
                delay(1000)
            }
            btn?.setText(
                AppContextHolder.applicationContext.getString(R.string.dialog_ai_watermark_show))
            if (btn != null) {
                btn.setEnabled(true)
            }
        }
    }

    /** 关闭面板对话框 */
    override fun dismissPanelDialog(callBack: (() -> Unit)?) {
        // A later call replaces an earlier pending callback, so only the latest one runs.
        dismissCallback = callBack
        panelDialog?.dismiss()
    }

    /**
     * The WebView destroy and the trace reset below run immediately, before the dismiss animation
     * ends and this callback runs.
     */
    override fun finishAllPanel(fromGallery: Boolean, isExitApp: Boolean) {
        LogUtils2.logDebug("BasePanelFragment", "finishAllPanel isExitApp$isExitApp fromGallery:$fromGallery")
        dismissPanelDialog {
            panelDialog = null
            activity?.finishAndRemoveTask()
            PanelActivityManager.finishAllPanels()
            if (fromGallery) {
                LogUtils2.logDebug("BasePanelFragment", "insertToNote success")
                // requestId may be null; the scene name falls back to "gallery".
                val requestId = imageInfo?.editOriginInfo?.requestId
                val sceneName = imageInfo?.editOriginInfo?.sceneName ?: "gallery"
                BusinessBinderManager.notifySceneAiPaintPanelState(
                    requestId,
                    sceneName,
                    AiPaintStatusCode.SUCCESS.value,
                    "SUCCESS")
            }
            if (isExitApp) {
                BusinessBinderManager.reset()
            }
        }

        if (isExitApp) {
            WebViewRenderManager.destroy2()
        }
        TraceState.reset()
    }

    /** 显示确认对话框
     *
     * @param title 对话框标题
     * @param message 对话框内容
     * @param positiveButtonText 确认按钮文本
     * @param positiveCallback 确认按钮点击回调，参数为是否勾选了"不再提示"
     * @param negativeCallback 取消按钮点击回调（可选）
     * @return AlertDialog对象，如果fragment已detached则返回null
     */
    protected fun showConfirmDialog(
        title: String,
        message: String,
        positiveButtonText: String,
        positiveCallback: (Boolean) -> Unit,
        negativeCallback: (() -> Unit)? = null
    ): AlertDialog? {
        LogUtils2.logDebug("BasePanelFragment", "showConfirmDialog")
        // A detached fragment gets no dialog and null is returned, so callers must handle null.
        if (!isFragmentAttached()) {
            LogUtils2.logWarn("BasePanelFragment", "showConfirmDialog fragment detached")
            return null
        }

        val builder = b_2(requireContext()).apply {
            setCancelable(false)
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.diaolog_quit_confirm, null)
            val titleTv = view.findViewById<TextView>(R.id.title)
            val contentTv = view.findViewById<TextView>(R.id.content)
            titleTv.text = title
            contentTv.text = message
            val neverShow = view.findViewById<COUICheckBox>(R.id.never_show)
            setView(view)
            // Each button clears confirmDialog before its callback, so a callback that calls
            // showConfirmDialog again keeps its new dialog tracked.
            setPositiveButton(positiveButtonText) { _, _ ->
                LogUtils2.logDebug("BasePanelFragment", "showConfirmDialog positive: ${neverShow.isChecked}")
                dismissConfirmDialog()
                positiveCallback(neverShow.isChecked)
            }
            setNegativeButton(R.string.cancel) { _, _ ->
                LogUtils2.logDebug("BasePanelFragment", "showConfirmDialog negative: ${neverShow.isChecked}")
                dismissConfirmDialog()
                negativeCallback?.invoke()
            }
        }

        // Only the latest dialog is tracked; an earlier one still showing is not dismissed here.
        confirmDialog = builder.show()
        return confirmDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The panel content lives in the dialog, so it is built before the fragment's own view.
        // A dialog left from an earlier view is torn down before the new one is built.
        bottomSheetCallback?.let {
            bottomSheetBehavior?.removeBottomSheetCallback(it)
        }
        panelDialog?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        panelDialog?.dismiss(false)
        createPanelDialog(container)
        // The returned view is the base one, not the panel content.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same teardown as onCreateView, plus the watermark and confirm dialogs, so no dialog
        // outlives the fragment.
        bottomSheetCallback?.let {
            bottomSheetBehavior?.removeBottomSheetCallback(it)
        }
        watermarkDialog?.dismiss()
        panelDialog?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        insetsListener = null
        dismissConfirmDialog()
        panelDialog?.dismiss(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils2.logDebug("BasePanelFragment", "onHiddenChanged:$hidden,isDismissAnimationRunning:$isDismissAnimationRunning")
        if (!hidden) {
            // A show during the dismiss animation is queued and runs in onDismissAnimationEnd;
            // hiding does nothing here.
            if (isDismissAnimationRunning) {
                pendingShowRunnable = Runnable {
                    LogUtils2.logDebug("BasePanelFragment", "showRunnable:run")
                    panelDialog?.show()
                    pendingShowRunnable = null
                }
            } else {
                panelDialog?.show()
            }
        }
    }

    /**
     * Example: a max height of 2000 with bottomPadding 126 gives 1874; with no dialog, the height
     * comes from the panel utility.
     */
    fun getMaxPanelHeight(): Int {
        return (
            panelDialog?.getDialogMaxHeight()
                ?: COUIPanelMultiWindowUtils.getPanelMaxHeight(AppContextHolder.applicationContext, null)
            ) - bottomPadding
    }

    /** onResume 时如果之前执行过 clearedBackgroundForMoveToBack，恢复背景色 */
    override fun onResume() {
        super.onResume()
        LogUtils2.logDebug("BasePanelFragment", "onResume: clearedBackgroundForMoveToBack=$clearedBackgroundForMoveToBack")
        if (clearedBackgroundForMoveToBack) {
            LogUtils2.logDebug("BasePanelFragment", "onResume: restore background after moveTaskToBack, clearedBackgroundForMoveToBack triggered")
            // Puts the mask color back on the first child of the content view, the view
            // finishOrMoveToBack made transparent.
            activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.setBackgroundColor(maskColor)
            clearedBackgroundForMoveToBack = false
        }
    }

    /** 面板回调触发的返回处理，默认仅打印日志 */
    open fun backToFrontPage() {
        LogUtils2.logDebug("BasePanelFragment", "backToFrontPage")
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (null != args) {
            // Only a non-null bundle replaces imageInfo; null arguments keep the previous value.
            imageInfo = ImageInfo().parseIntentBundle(args)
        }
    }

    protected fun dismissConfirmDialog() {
        LogUtils2.logDebug("BasePanelFragment", "dismissConfirmDialog")
        // Only a showing dialog is dismissed and cleared; a non-showing one stays referenced.
        confirmDialog?.takeIf { it.isShowing }?.let {
            confirmDialog?.dismiss()
            confirmDialog = null
        }
    }

    fun finishAfterDismiss() {
        dismissPanelDialog {
            panelDialog = null
            // A crop flow only finishes the activity; otherwise finishAndRemoveTask also removes
            // the task.
            if (imageInfo?.editOriginInfo?.isNeedCrop() == true) {
                activity?.finish()
            } else {
                LogUtils2.logInfo("BasePanelFragment", "startHomeActivity no need crop image")
                activity?.finishAndRemoveTask()
            }
        }
    }

    /**
     * 退出行为：Note 调用方走 finish；其他走 moveTaskToBack。
     */
    open fun finishOrMoveToBack() {
        if (imageInfo?.isNote() == true) {
            activity?.finish()
        } else {
            // The transparent background is set before moving the task back; onResume restores it
            // through clearedBackgroundForMoveToBack.
            activity?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.let {
                it.setBackgroundColor(0x00000000)
                clearedBackgroundForMoveToBack = true
            }
            activity?.moveTaskToBack(true)
        }
    }

    /** 创建主色调标题 */
    protected fun createPrimaryColorTitle(title: String): SpannableString {
        return SpannableString(title).apply {
            // The span covers the whole string, from 0 to length, with flags 0.
            val primaryColor = ForegroundColorSpan(resources.getColor(AppcompatR.color.coui_color_label_primary))
            setSpan(primaryColor, 0, length, 0)
        }
    }
}
