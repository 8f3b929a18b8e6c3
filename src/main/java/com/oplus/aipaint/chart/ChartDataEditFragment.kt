/*
 * Hosts a panel where chart data is edited inside a shared WebView, and passes messages between
 * that page and the native controls. Native code sends instructions to the page through
 * WebViewRenderManager: data, language, undo and redo, menu actions and content requests. The page
 * answers through eventChangeListener, which drives the save, undo and redo states, validation
 * toasts, the outline menu and the final apply step. Keyboard handling has two parts: an inset
 * listener resizes a placeholder view to keep the save button above the keyboard, and a visibility
 * observer reacts to the keyboard showing or hiding; both wait 100 ms and keep only the latest
 * event. An outline menu requested while the keyboard is up is parked in delayedMenu and shown
 * again with a fresh position once the keyboard and the placeholder animation settle.
 */
package com.oplus.aipaint.chart

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.poplist.f_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.activity.BaseActivity
import com.oplus.aipaint.base.activity.BasePanelFragment
import com.oplus.aipaint.base.activity.PanelViewModel
import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.ChartClickPosition
import com.oplus.aipaint.base.webview.entity.InputValidateData
import com.oplus.aipaint.base.webview.entity.NativeInstruction
import com.oplus.aipaint.base.webview.entity.OutlineEditMenuInfo
import com.oplus.aipaint.base.webview.entity.RevokeRestoreStatus
import com.oplus.aipaint.base.widget.DispatchEventBottomSheetDialog
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.chart.entity.ChartH5Data
import com.oplus.aipaint.chart.entity.H5LanguageSource
import com.oplus.aipaint.chart.entity.H5PageContent
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import com.oplus.aipaint.common.utils.ClickUtils
import com.oplus.aipaint.common.utils.GsonUtils
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.common.utils.NetworkUtils
import com.oplus.aipaint.common.utils.SpUtils
import com.oplus.view.inputmethod.OplusInputMethodManager
import com.oplus.view.inputmethod.OplusInputMethodObserver
import interpolator.SmoothInterpolator
import webevent.WebViewEventListener
import popmenu.PopMenuItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.oplus.aipaint.base.R as BaseR
import com.support.appcompat.R as CouiR

class ChartDataEditFragment : BasePanelFragment<PanelViewModel>() {

    /**
     * Last visibility reported by the input method observer; read by the save click, the menu
     * deferral and the delayed-menu release.
     */
    private var softKeyBoardVisible = false
    /**
     * Signed overlap in pixels between the keyboard and the save button from the last height
     * change; a non-zero value means the placeholder was resized and must be animated back to 0
     * when the keyboard goes away.
     */
    private var hideDistance = 0
    private lateinit var rootPanelView: LinearLayout
    private lateinit var webViewContainer: FrameLayout
    /**
     * Shared WebView obtained from WebViewRenderManager; null until initializeWebView runs.
     */
    private var webView: WebView? = null
    private lateinit var viewPlaceholder: View
    private lateinit var saveBtn: COUIButton
    private var inputMethodObserver: OplusInputMethodObserver? = null
    /**
     * IME bottom inset from the latest window insets; 0 while the keyboard is hidden.
     */
    private var imeBottomInset = 0
    private var cancelItem: MenuItem? = null
    private var undoItem: MenuItem? = null
    private var redoItem: MenuItem? = null
    /**
     * Pending jobs for the two keyboard handlers; each handler cancels its previous job, so only
     * the last event within 100 ms is acted on.
     */
    private var softKeyStateJob: Job? = null
    private var softKeyHeightJob: Job? = null
    /**
     * Placeholder height animator; replaced on each start, and its end or cancel releases a
     * delayed menu.
     */
    private var heightAnimator: ValueAnimator? = null
    private var targetHeight = 0
    /**
     * null means no menu is pending; (true, info) means a menu was requested while the keyboard
     * was visible and is waiting; (false, info) means it was released and a fresh position was
     * requested, with info kept so the position reply can rebuild the menu.
     */
    private var delayedMenu: Pair<Boolean, OutlineEditMenuInfo?>? = null
    /**
     * Transparent view added to webViewContainer over the clicked chart rectangle and given to the
     * menu window; at most one is kept.
     */
    private var anchorView: View? = null
    /**
     * Data sent to the page by initChartData; its subcategory later decides whether saving needs a
     * network request or a regeneration.
     */
    private var chartData: ChartH5Data? = null

    private val viewModel: ChartViewModel by activityViewModels()
    /**
     * Created once per fragment, so the same instance is passed to obtainWebView and later to
     * removeEventListener.
     */
    private val eventChangeListener: WebViewEventListener by lazy {
        object : WebViewEventListener() {
            override fun onDataFirstChange() {
                LogUtils.debug(TAG, "eventChangeListener onDataFirstChange")
                updateSaveBtnState(true)
            }

            override fun onInputValidate(data: InputValidateData?) {
                LogUtils.debug(TAG, "eventChangeListener onInputValidate data: $data")
                data?.let {
                    // Only these two error codes produce toasts; any other error, or null data, is
                    // only logged.
                    if ("reach-maximum" == it.error) {
                        val msg = resources.getString(BaseR.string.max_input_tips)
                        ToastUtils.showToast(msg)
                    } else if ("reach-expfailed" == it.error) {
                        val msg = resources.getString(BaseR.string.input_number_prompt)
                        ToastUtils.showToast(msg)
                    }
                }
            }

            override fun onRevokeRestoreStatusChange(status: RevokeRestoreStatus?) {
                LogUtils.debug(TAG, "onRevokeRestoreStatusChange status:$status")
                status?.let {
                    // Button updates go through lifecycleScope on Main and are skipped once the
                    // fragment is detached; revoke and restore are counts, and a value above 0
                    // enables undo or redo.
                    lifecycleScope.launch(Dispatchers.Main) {
                        if (isDetached) {
                            LogUtils.debug(TAG, "onRevokeRestoreStatusChange fragment is detached")
                            return@launch
                        }
                        updateRevokeButtonState(it.revoke > 0)
                        setRestoreButtonState(it.restore > 0)
                    }
                }
            }

            override fun onWebReady() {
                LogUtils.info(TAG, "eventChangeListener onWebReady")
                lifecycleScope.launch(Dispatchers.Main) {
                    // Chart data is sent before the language source, and both are sent only after
                    // the page reports that it is ready.
                    initChartData()
                    H5LanguageSource.create(requireContext()).let {
                        WebViewRenderManager.sendInstruction(
                            OutPutType.CHART_DATA_EDIT,
                            NativeInstruction.SET_LANGUAGE_SOURCE.value,
                            it
                        )
                    }
                }
            }

            override fun onWebRenderComplete() {
                LogUtils.debug(TAG, "eventChangeListener onWebRenderComplete")
            }

            override fun showOutlineEditMenu(menuInfo: OutlineEditMenuInfo?) {
                LogUtils.debug(TAG, "eventChangeListener showOutlineEditMenu menuInfo: $menuInfo")
                menuInfo?.let {
                    lifecycleScope.launch(Dispatchers.Main) {
                        showOutlineEditPopWindow(it)
                    }
                }
            }

            override fun valueCallBack(ins: String, jsonStr: String) {
                LogUtils.debug(TAG, "eventChangeListener valueCallBack ins: $ins")
                // Reply to getPageContent after a save click.
                if (ins == NativeInstruction.GET_PAGE_CONTENT.value) {
                    // The payload is parsed twice: the first pass yields an untyped value, and its
                    // toString() text is what the second pass reads as H5PageContent.
                    val type = object : TypeToken<Any>() {}.type
                    val jsonStr1 = GsonUtils.fromJson(jsonStr, type).toString()
                    val type1 = object : TypeToken<H5PageContent>() {}.type
                    val pageContent: H5PageContent? = GsonUtils.fromJson(jsonStr1, type1)
                    LogUtils.debug(TAG, "eventChangeListener errorCode: ${pageContent?.errorCode}")
                    val errorCode = pageContent?.errorCode
                    // An errorCode of 1 means the page content counts as empty, so a toast is
                    // shown and nothing is applied.
                    if (pageContent != null && errorCode != null && errorCode == 1) {
                        val msg = resources.getString(BaseR.string.content_empty_cannot_generate)
                        ToastUtils.showToast(msg)
                    } else {
                        // A null chartData falls back to an empty subcategory for the view model
                        // checks.
                        val subcategory = chartData?.subcategory ?: ""
                        val needRegenerate = viewModel.needRegenerate(subcategory)
                        LogUtils.debug(TAG, "eventChangeListener valueCallBack needRegenerate: $needRegenerate")
                        // When a network request or regeneration is needed, a missing network
                        // shows a toast and returns without tracking. Otherwise the activity's
                        // pre-generate check applies the content only if its callback reports
                        // true, and its second callback marks regeneration as canceled. When
                        // neither is needed, the content is applied at once and the method
                        // returns, also without tracking.
                        if (viewModel.needNetworkRequest(subcategory) || needRegenerate) {
                            if (!NetworkUtils.isNetworkAvailable()) {
                                ToastUtils.showToastRes(BaseR.string.error_no_network)
                                return
                            } else {
                                (activity as? BaseActivity)?.checkBeforeGenerate({ isVip ->
                                    if (isVip) {
                                        applyPageContent(pageContent)
                                    }
                                }, {
                                    viewModel.setRegenerateCanceled(true)
                                })
                            }
                        } else {
                            applyPageContent(pageContent)
                            return
                        }
                    }
                    // Reached only after the empty-content toast or after the pre-generate check
                    // has started, so the save click is tracked in those two cases; dataTrack is
                    // turned into a string, which gives "null" when it is absent.
                    ChartTrack.trackSaveClick(
                        viewModel.getTrackSource(),
                        "modify_panel",
                        viewModel.getTrackParams(),
                        (pageContent?.dataTrack).toString()
                    )
                } else if (ins == NativeInstruction.GET_OUTLINE_EDIT_MENU_POSITION.value) {
                    // Reply to requestOutlineMenuPosition: the parked menu info is shown again
                    // with the new position only if both the delayedMenu info and a parsed
                    // position exist.
                    LogUtils.debug(TAG, "eventChangeListener getOutlineEditMenuPosition jsonStr: $jsonStr")
                    val type = object : TypeToken<Any>() {}.type
                    val jsonStr1 = GsonUtils.fromJson(jsonStr, type).toString()
                    val type1 = object : TypeToken<ChartClickPosition>() {}.type
                    val position: ChartClickPosition? = GsonUtils.fromJson(jsonStr1, type1)
                    delayedMenu?.second?.let {
                        position?.let { pos ->
                            showOutlineEditPopWindow(it.copy(position = pos))
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_chart_data_edit

    /**
     * Binds the views and wires the save button. It then queues the WebView height calculation,
     * registers the keyboard observer and attaches the WebView. The dialog listener only tracks
     * dismissal; exposure is ignored.
     */
    override fun initPanelView(contentView: View) {
        rootPanelView = contentView.findViewById(R.id.data_edit_root_view)
        webViewContainer = contentView.findViewById(R.id.web_view_container)
        viewPlaceholder = contentView.findViewById(R.id.view_placeholder)
        saveBtn = contentView.findViewById(R.id.save)
        saveBtn.setOnClickListener {
            // A click within 300 ms of the previous one is dropped.
            if (ClickUtils.isFastClick(300)) {
                return@setOnClickListener
            }
            // The keyboard is hidden before the confirm dialog or the content request.
            if (softKeyBoardVisible) {
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(saveBtn.windowToken, 0)
            }

            // Once the user has opted out of the confirmation, saving goes straight to the content
            // request.
            if (SpUtils.getValue("never_show_modify_data_confirm", false)) {
                getPageContent()
            } else {
                val title = getString(BaseR.string.chart_save_dialog_title)
                val message = getString(BaseR.string.chart_save_dialog_content)
                val negativeText = getString(BaseR.string.save_and_update)
                showConfirmDialog(title, message, negativeText, {
                    // The dialog callback's flag stores the opt-out; the content request runs
                    // either way, and its reply arrives in valueCallBack.
                    if (it) {
                        SpUtils.putValue("never_show_modify_data_confirm", true)
                    }
                    getPageContent()
                })
            }
        }
        updateWebViewHeight()
        registerInputMethodObserver2()
        initializeWebView()
        val dialog = getPanelDialog()
        dialog?.setEventListener(object : DispatchEventBottomSheetDialog.BottomSheetEventListener {
            override fun onExposure(exposureTime: Long) {
            }

            override fun onDismissed() {
                ChartTrack.trackPanelDismiss(
                    viewModel.getTrackSource(),
                    "modify_panel",
                    viewModel.getTrackParams()
                )
            }
        })
    }

    /**
     * Rebuilds the toolbar menu on each call. Undo and redo get empty titles and rely on the icons
     * set by updateRevokeButtonState and setRestoreButtonState, which start disabled in
     * initChartData.
     */
    override fun initToolbar(toolBar: COUIToolbar) {
        toolBar.clearMenu()
        toolBar.inflateMenu(R.menu.menu_data_edit_page)
        toolBar.setIsTitleCenterStyle(true)
        toolBar.title = getString(BaseR.string.modify_data)
        cancelItem = toolBar.menu.findItem(R.id.action_cancel).apply {
            title = getMenuTitle(title.toString())
            setOnMenuItemClickListener {
                LogUtils.debug(TAG, "page menu back")
                ChartTrack.trackCancelClick(
                    viewModel.getTrackSource(),
                    "modify_panel",
                    viewModel.getTrackParams()
                )
                dismissPanel()
                closePanel()
                true
            }
        }
        undoItem = toolBar.menu.findItem(R.id.action_undo).apply {
            title = ""
            setOnMenuItemClickListener {
                // A fast second tap is consumed by returning true, without sending an instruction.
                if (ClickUtils.isFastClick(300)) {
                    return@setOnMenuItemClickListener true
                }
                // Undo is carried out by the page; the new undo and redo counts come back through
                // onRevokeRestoreStatusChange.
                WebViewRenderManager.sendInstruction(
                    OutPutType.CHART_DATA_EDIT,
                    NativeInstruction.CLICK_REVOKE.value,
                    ""
                )
                true
            }
        }
        redoItem = toolBar.menu.findItem(R.id.action_redo).apply {
            title = ""
            setOnMenuItemClickListener {
                if (ClickUtils.isFastClick(300)) {
                    return@setOnMenuItemClickListener true
                }
                WebViewRenderManager.sendInstruction(
                    OutPutType.CHART_DATA_EDIT,
                    NativeInstruction.CLICK_RESTORE.value,
                    ""
                )
                true
            }
        }
    }

    /**
     * Whether the panel may close is decided by the view model, keyed by this fragment's tag.
     */
    override fun canClose() = viewModel.canClosePanel(TAG)

    /**
     * The WebView is shared per output type and obtained with this fragment's listener. If it is
     * already the container's first child, styling and re-adding are skipped. Otherwise it gets a
     * rounded clip outline and is detached from any earlier parent, since a view can have only one
     * parent. It is then added to fill the container, where -1 is MATCH_PARENT.
     */
    private fun initializeWebView() {
        webView = WebViewRenderManager.obtainWebView(OutPutType.CHART_DATA_EDIT, eventChangeListener)
        if (webViewContainer.getChildAt(0) == webView) {
            LogUtils.debug(TAG, "initializeWebView webView initialized")
            return
        }
        val cornerSize = resources.getDimension(BaseR.dimen.chart_data_edit_radius)
        webView?.isForceDarkAllowed = true
        LogUtils.debug(TAG, "initializeWebView webView: $webView")
        webView?.outlineProvider = WebViewRenderManager.createOutlineProvider(cornerSize, 0, true)
        webView?.clipToOutline = true
        if (webView?.parent != null) {
            (webView?.parent as? ViewGroup)?.removeView(webView)
        }
        webViewContainer.addView(webView, ViewGroup.LayoutParams(-1, -1))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the IME bottom inset on every insets dispatch and returns the insets unchanged;
        // the listener is cleared in onDestroy.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener { _, windowInsets ->
            imeBottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            LogUtils.debug(TAG, "setOnApplyWindowInsetsListener: $imeBottomInset")
            onSoftKeyBordHeightChanged(imeBottomInset)
            windowInsets
        }
    }

    /**
     * Sizes change with the configuration, so the WebView height is recomputed; if the keyboard is
     * up, the focused input is scrolled into view again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateWebViewHeight()
        if (softKeyBoardVisible) {
            onSoftKeyBordStateChanged(softKeyBoardVisible)
        }
    }

    /**
     * Clears the dialog listener, the observer, the pending jobs, the animator and the anchor view
     * before removing the decor inset listener.
     */
    override fun onDestroy() {
        val dialog = getPanelDialog()
        dialog?.setEventListener(null)
        OplusInputMethodManager.getInstance().unregisterInputMethodObserver(inputMethodObserver)
        softKeyStateJob?.cancel()
        softKeyHeightJob?.cancel()
        heightAnimator?.cancel()
        heightAnimator?.removeAllUpdateListeners()
        heightAnimator = null
        removeAnchorView()
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        super.onDestroy()
    }

    /**
     * Resizes the placeholder so the save button clears the keyboard, or animates the placeholder
     * back to 0 when the keyboard is gone.
     */
    private fun onSoftKeyBordHeightChanged(softKeyBordHeight: Int) {
        LogUtils.debug(TAG, "onSoftKeyBordHeightChanged softKeyBordHeight: $softKeyBordHeight")
        softKeyHeightJob?.cancel()
        softKeyHeightJob = lifecycleScope.launch(Dispatchers.Main) {
            // A newer inset change within 100 ms cancels this one.
            delay(100)
            if (softKeyBordHeight > 0) {
                // Run after a layout pass, so the save button's on-screen position is current.
                rootPanelView.post {
                    val saveButtonMarginBottom =
                        resources.getDimension(R.dimen.chart_data_edit_save_btn_margin_bottom).toInt()
                    val distanceToBottom = saveBtn.getDistanceToBottom()
                    // How far the keyboard overlaps the save button
                    hideDistance = softKeyBordHeight - distanceToBottom
                    LogUtils.debug(
                        TAG,
                        "onSoftKeyBordHeightChanged hideDistance: $hideDistance"
                    )
                    // A negative overlap only matters while the placeholder is already grown,
                    // which lets it shrink when the keyboard gets shorter. Example with a margin
                    // of 24: a keyboard of 800 and a button 300 px above the bottom give an
                    // overlap of 500 and a target of 0+500+24 = 524. If the button then sits 824
                    // px above the bottom, the overlap is -24 and the target stays 524-24+24 =
                    // 524.
                    if (hideDistance > 0 || (hideDistance < 0 && viewPlaceholder.height > 0)) {
                        targetHeight = viewPlaceholder.height + hideDistance + saveButtonMarginBottom
                        startHeightAnimation(viewPlaceholder.height, targetHeight)
                        // Auto-scroll is requested in a post after the resize starts, so the page
                        // scrolls against the new layout.
                        viewPlaceholder.post {
                            WebViewRenderManager.sendInstruction(
                                OutPutType.CHART_DATA_EDIT,
                                NativeInstruction.INPUT_ELE_AUTO_SCROLL.value,
                                ""
                            )
                        }
                    }
                }
            } else {
                LogUtils.debug(
                    TAG,
                    "onSoftKeyBordHeightChanged hide hideDistance: $hideDistance"
                )
                // Only a resized placeholder is animated back to 0, and the animation's end
                // releases any delayed menu; without a resize, the menu is released directly.
                if (hideDistance != 0) {
                    hideDistance = 0
                    targetHeight = viewPlaceholder.height
                    startHeightAnimation(targetHeight, 0)
                } else {
                    showDelayedMenuIfNeeded()
                }
            }
            softKeyHeightJob = null
        }
    }

    /**
     * Uses the same 100 ms wait. Showing the keyboard scrolls the focused input into view. Hiding
     * it releases a delayed menu, unless the placeholder animation is still running, in which case
     * the animator's end callback does it.
     */
    private fun onSoftKeyBordStateChanged(isVisible: Boolean) {
        LogUtils.debug(TAG, "onSoftKeyBordStateChanged: $isVisible")
        softKeyStateJob?.cancel()
        softKeyStateJob = lifecycleScope.launch(Dispatchers.Main) {
            delay(100)
            if (isVisible) {
                rootPanelView.post {
                    WebViewRenderManager.sendInstruction(
                        OutPutType.CHART_DATA_EDIT,
                        NativeInstruction.INPUT_ELE_AUTO_SCROLL.value,
                        ""
                    )
                }
            } else {
                // Wait for the animation to complete
                if (heightAnimator?.isRunning == true) {
                    LogUtils.debug(TAG, "onSoftKeyBordStateChanged: waiting for animation to complete")
                } else {
                    showDelayedMenuIfNeeded()
                }
            }
            softKeyStateJob = null
        }
    }

    /**
     * Creates the observer at most once, then registers it. The observer records visibility in
     * softKeyBoardVisible before passing it to onSoftKeyBordStateChanged.
     */
    private fun registerInputMethodObserver2() {
        if (inputMethodObserver == null) {
            inputMethodObserver =
                object : OplusInputMethodObserver() {
                    override fun onVisibilityChanged(isVisible: Boolean) {
                        softKeyBoardVisible = isVisible
                        LogUtils.debug(TAG, "onVisibilityChanged isVisible: $isVisible")
                        onSoftKeyBordStateChanged(softKeyBoardVisible)
                        super.onVisibilityChanged(isVisible)
                    }
                }
        }
        OplusInputMethodManager.getInstance()
            .registerInputMethodObserver(inputMethodObserver, 1)
    }

    /**
     * Deferred with post so the toolbar and the save button have been measured first.
     */
    private fun updateWebViewHeight() {
        rootPanelView.post {
            calculateWebViewHeight()
        }
    }

    /**
     * Gives the WebView container the height the root leaves after the toolbar, the save button
     * and its top and bottom margins. Example: a root of 2000, a toolbar of 150, a button of 120
     * and margins of 30 and 24 give 2000 - 150 - 174 = 1676. The margins are summed as floats and
     * truncated once. A root height of 0 or less leaves the layout untouched.
     */
    private fun calculateWebViewHeight() {
        val rootViewHeight = viewModel.getRootViewHeight()
        LogUtils.debug(TAG, "calculateWebViewHeight rootViewHeight: $rootViewHeight")
        if (rootViewHeight > 0) {
            val topToolbarHeight = getToolbarView().height
            val bottomSaveBtnHeight =
                saveBtn.height + (resources.getDimension(R.dimen.chart_data_edit_save_btn_margin_top) + resources.getDimension(
                    R.dimen.chart_data_edit_save_btn_margin_bottom
                )).toInt()
            val webViewHeight = rootViewHeight - topToolbarHeight - bottomSaveBtnHeight
            LogUtils.debug(TAG, "calculateWebViewHeight webViewHeight: $webViewHeight")
            val layoutParams = webViewContainer.layoutParams
            layoutParams.height = webViewHeight
            webViewContainer.layoutParams = layoutParams
        }
    }

    /**
     * Shows the outline menu for a chart click, or parks it while the keyboard is visible. Picking
     * an item calls dismiss on listWindow and sends that item's instruction with an empty payload,
     * and dismissal removes the anchor. With the keyboard hidden, any earlier anchor is removed
     * and a new one is created at the click rectangle. That anchor is passed to listWindow.u0
     * inside a post, after the anchor has been added.
     */
    fun showOutlineEditPopWindow(menuInfo: OutlineEditMenuInfo) {
        LogUtils.debug(TAG, "showOutlineEditPopWindow menuInfo: $menuInfo")
        val menuItems = buildOutlineMenuItems(menuInfo)
        // Returning here leaves delayedMenu unchanged.
        if (menuItems.isEmpty()) {
            LogUtils.debug(TAG, "showOutlineEditPopWindow menuItems is empty")
            return
        }
        val listWindow = f_2(context)
        listWindow.l0(menuItems)
        listWindow.p0 { _, _, position, _ ->
            listWindow.dismiss()
            val it = menuItems[position]
            LogUtils.debug(TAG, "setOnItemClickListener: $position, ${it.title}, ${it.instruction}")
            WebViewRenderManager.sendInstruction(OutPutType.CHART_DATA_EDIT, it.instruction, "")
        }
        listWindow.setOnDismissListener {
            removeAnchorView()
        }
        LogUtils.debug(TAG, "eventChangeListener showOutlineEditMenu isSoftKeyBordVisible: $softKeyBoardVisible")
        if (softKeyBoardVisible) {
            // Shown again once the keyboard has been hidden
            delayedMenu = true to menuInfo
            removeAnchorView()
        } else {
            // Clearing delayedMenu here ends a delayed cycle once the fresh position has been
            // used.
            delayedMenu = null
            removeAnchorView()
            val anchor = createAnchorView(menuInfo.position)
            // Null only when no WebView has been obtained.
            if (anchor == null) {
                LogUtils.warn(TAG, "showOutlineEditPopWindow failed to create anchor view")
                return
            }
            anchorView = anchor
            anchor.post {
                listWindow.u0(anchor)
            }
        }
    }

    /**
     * Builds a transparent view over the reported rectangle. Coordinates are truncated to Int and
     * used as pixels relative to webViewContainer, through FrameLayout margins. Width and height
     * are at least 1: left 10.7 and right 10.2 give a left of 10 and a width of 0, raised to 1.
     * The view is added to the container before it is returned.
     */
    private fun createAnchorView(position: ChartClickPosition): View? {
        if (webView == null) {
            LogUtils.warn(TAG, "createAnchorView webView or webViewContainer is null")
            return null
        }
        val left = position.left.toInt()
        val top = position.top.toInt()
        val right = position.right.toInt()
        val bottom = position.bottom.toInt()
        return View(context).apply {
            setBackgroundColor(0)
            minimumWidth = 1
            minimumHeight = 1
            val widthPx = (right - left).coerceAtLeast(1)
            val heightPx = (bottom - top).coerceAtLeast(1)
            layoutParams = FrameLayout.LayoutParams(widthPx, heightPx).apply {
                leftMargin = left
                topMargin = top
            }
            webViewContainer.addView(this)
        }
    }

    /**
     * A failure to remove the view is logged and not rethrown; anchorView is cleared in every
     * case, so a second call does nothing.
     */
    private fun removeAnchorView() {
        anchorView?.let { anchor ->
            try {
                val parent = anchor.parent
                if (parent is ViewGroup) {
                    parent.removeView(anchor)
                }
                LogUtils.debug(TAG, "removeAnchorView removed anchor view")
            } catch (t: Throwable) {
                LogUtils.error(TAG, "removeAnchorView failed to remove anchor view", t)
            }
            anchorView = null
        }
    }

    /**
     * Maps the page's menu keys to localized titles and instructions, keeping the page's order;
     * unknown keys are skipped, and a repeated key gives a repeated item.
     */
    private fun buildOutlineMenuItems(menuInfo: OutlineEditMenuInfo): List<PopMenuItem> {
        val menuItems = mutableListOf<PopMenuItem>()
        menuInfo.menus.forEach {
            when (it.key) {
                "newNode" -> {
                    val title = getString(BaseR.string.chart_new_node_add)
                    val key = NativeInstruction.ADD_NEW_ITEM.value
                    menuItems.add(PopMenuItem(title, key))
                }

                "newChildNode" -> {
                    val title = getString(BaseR.string.chart_new_child_node_add)
                    val key = NativeInstruction.ADD_NEW_CHILD_ITEM.value
                    menuItems.add(PopMenuItem(title, key))
                }

                "up" -> {
                    val title = getString(BaseR.string.chart_node_up)
                    val key = NativeInstruction.MOVE_ITEM_UP.value
                    menuItems.add(PopMenuItem(title, key))
                }

                "down" -> {
                    val title = getString(BaseR.string.chart_node_down)
                    val key = NativeInstruction.MOVE_ITEM_DOWN.value
                    menuItems.add(PopMenuItem(title, key))
                }

                "deleteNode" -> {
                    val title = getString(BaseR.string.chart_node_delete)
                    val key = NativeInstruction.DELETE_ITEM.value
                    menuItems.add(PopMenuItem(title, key))
                }
            }
        }
        return menuItems
    }


    /**
     * Shared exit path for cancel and panel dismissal: clears the edit state in the view model,
     * dismisses the panel, then detaches the editor.
     */
    private fun closePanel() {
        viewModel.resetDataEdit()
        dismissPanel()
        resetEditor()
    }

    /**
     * Removes the anchor, tells the page to cancel editing, drops this fragment's listener and
     * empties the container, so the shared WebView is detached and the next initializeWebView can
     * add it again.
     */
    private fun resetEditor() {
        removeAnchorView()
        WebViewRenderManager.sendInstruction(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.EDIT_CANCEL.value,
            ""
        )
        WebViewRenderManager.removeEventListener(OutPutType.CHART_DATA_EDIT, eventChangeListener)
        webViewContainer.removeAllViews()
    }

    /**
     * Height of the activity's current window bounds, not of the physical display.
     */
    private fun getScreenHeight(): Int =
        requireActivity().windowManager.currentWindowMetrics.bounds.height()

    /**
     * Pixels between this view's bottom edge on screen and the window's bottom. Example: a top at
     * y 1900, a height of 120 and a window of 2400 give 2400 - 2020 = 380.
     */
    private fun View.getDistanceToBottom(): Int {
        val locations = IntArray(2)
        getLocationOnScreen(locations)
        val bottom = locations[1] + height
        return getScreenHeight() - bottom
    }

    /**
     * The previous animator's listeners are removed before it is cancelled, so its
     * onAnimationCancel does not release the delayed menu early. The new animator runs for 160 ms
     * and writes each value into the placeholder height.
     */
    private fun startHeightAnimation(oriHeight: Int, targetHeight: Int) {
        heightAnimator?.removeAllListeners()
        heightAnimator?.cancel()
        heightAnimator =
            ValueAnimator.ofInt(oriHeight, targetHeight).apply {
                this.duration = 160
                this.interpolator = SmoothInterpolator()
                addUpdateListener { animation: ValueAnimator ->
                    val value = animation.animatedValue as Int
                    val layoutParam = viewPlaceholder.layoutParams
                    layoutParam.height = value
                    viewPlaceholder.layoutParams = layoutParam
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {
                    }

                    override fun onAnimationEnd(p0: Animator) {
                        showDelayedMenuIfNeeded()
                    }

                    // A cancelled animation also releases a pending menu, so stopping the
                    // animation does not strand it.
                    override fun onAnimationCancel(p0: Animator) {
                        showDelayedMenuIfNeeded()
                    }

                    override fun onAnimationRepeat(p0: Animator) {
                    }
                })
            }
        heightAnimator?.start()
    }

    /**
     * Called on animation end or cancel and when the keyboard hides; only a (true, info) entry
     * with the keyboard hidden goes on. Setting the flag to false first turns later calls into
     * no-ops, while info stays for the position reply.
     */
    private fun showDelayedMenuIfNeeded() {
        delayedMenu?.let { (isDelayed, menuInfo) ->
            if (isDelayed && !softKeyBoardVisible) {
                delayedMenu = false to menuInfo

                if (menuInfo != null) {
                    // Together with the post in postDelayedMenuCheck, this makes two posts in a
                    // row, which moves the check past the layout that follows the placeholder
                    // change.
                    rootPanelView.post {
                        postDelayedMenuCheck()
                    }
                }
            }
        }
    }

    private fun postDelayedMenuCheck() {
        rootPanelView.post {
            checkAndShowDelayedMenu()
        }
    }

    /**
     * Asks the page for a fresh menu position because the layout has changed since the original
     * click; the reply returns to valueCallBack. If the WebView is missing or detached, nothing is
     * sent and delayedMenu stays (false, info).
     */
    private fun checkAndShowDelayedMenu() {
        LogUtils.debug(
            TAG,
            "checkAndShowDelayedMenu showing delayed menu after layout update"
        )
        if (webView == null || webView?.parent == null) {
            LogUtils.debug(
                TAG,
                "checkAndShowDelayedMenu webView is null or not attached, cannot show menu"
            )
        } else {
            requestOutlineMenuPosition()
        }
    }

    private fun requestOutlineMenuPosition() {
        WebViewRenderManager.sendInstruction(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.GET_OUTLINE_EDIT_MENU_POSITION.value,
            ""
        )
    }

    /**
     * Undo availability also drives the save button: with nothing to undo, saving is disabled.
     */
    private fun updateRevokeButtonState(enabled: Boolean) {
        undoItem?.let {
            if (enabled) {
                it.isEnabled = true
                updateSaveBtnState(true)
                it.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_revoke)
            } else {
                it.isEnabled = false
                updateSaveBtnState(false)
                it.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_revoke_disable)
            }
        }
    }

    /**
     * Redo availability changes only the redo item, never the save button.
     */
    private fun setRestoreButtonState(enabled: Boolean) {
        redoItem?.let {
            if (enabled) {
                it.isEnabled = true
                it.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_restore)
            } else {
                it.isEnabled = false
                it.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_restore_disable)
            }
        }
    }

    /**
     * Applied through lifecycleScope on Main, so the change runs later on the main thread and is
     * dropped once the scope is cancelled.
     */
    private fun updateSaveBtnState(enabled: Boolean) {
        LogUtils.debug(TAG, "updateSaveBtnState enabled: $enabled")
        lifecycleScope.launch(Dispatchers.Main) {
            saveBtn.isEnabled = enabled
            if (enabled) {
                saveBtn.setTextColor(
                    saveBtn.resources.getColor(
                        BaseR.color.dark_button_light_text
                    )
                )
            } else {
                saveBtn.setTextColor(
                    saveBtn.resources.getColor(
                        CouiR.color.coui_color_label_secondary_dark
                    )
                )
            }
        }
    }

    private fun getPageContent() {
        LogUtils.debug(TAG, "getPageContent")
        WebViewRenderManager.sendInstruction(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.GET_PAGE_CONTENT.value,
            ""
        )
    }

    /**
     * Missing data closes the panel the same way closePanel does. Otherwise undo and redo start
     * disabled, saving follows the view model, and the data is sent to the page.
     */
    private fun initChartData() {
        val data = viewModel.getChartH5Data()
        if (data == null) {
            LogUtils.warn(TAG, "initChartData data is null")
            viewModel.resetDataEdit()
            dismissPanel()
            resetEditor()
            return
        }
        chartData = data
        updateRevokeButtonState(false)
        setRestoreButtonState(false)
        // Disabling undo above also queued a save-off update; this update is queued after it on
        // Main, so the view model's value is the one that lasts.
        updateSaveBtnState(viewModel.isSaveEnabled())
        LogUtils.debug(TAG, "initChartData subcategory: ${data.subcategory}")
        WebViewRenderManager.sendInstruction(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.UPDATE_DATA.value,
            data
        )
    }

    /**
     * Final step of a successful save: the view model takes the page content before the panel is
     * dismissed and the editor is detached.
     */
    private fun applyPageContent(pageContent: H5PageContent?) {
        viewModel.resetDataEdit()
        viewModel.updateFromPageContent(pageContent = pageContent)
        dismissPanel()
        resetEditor()
    }

    /**
     * A dismissal from outside the toolbar also closes the panel and resets the editor.
     */
    override fun onPanelDismiss() {
        super.onPanelDismiss()
        closePanel()
    }

    companion object {
        private const val TAG = "ChartDataEditFragment"
    }
}
