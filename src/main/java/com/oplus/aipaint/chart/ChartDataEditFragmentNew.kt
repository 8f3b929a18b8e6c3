/*
 * Hosts a bottom-panel editor in which a shared WebView page edits chart data, and links the
 * panel's toolbar, save button and popup menu to that page by sending NativeInstruction commands
 * under the CHART_DATA_EDIT output type. Data goes in through initChartData, which pushes the view
 * model's latest H5 data and, when a session id exists, asks the page to restore its history.
 * Replies arrive through a ChartDataEditEventListener built with this fragment and registered with
 * the WebView; the internal members at the end are what it reaches. Saving asks the page for
 * history data, with an 800 ms fallback to page content, and both applying and cancelling reset
 * the edit data and detach the WebView. Outline menus are held back in pendingOutlineMenu while
 * the keyboard is up and retried when the insets change.
 */
package com.oplus.aipaint.chart

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Insets
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.dialog.b_2
import com.garberex.appcompat.poplist.f_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.activity.BaseImeInsetsPanelFragment
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.ChartClickPosition
import com.oplus.aipaint.base.webview.entity.NativeInstruction
import com.oplus.aipaint.base.webview.entity.OutlineEditMenuInfo
import com.oplus.aipaint.chart.entity.ChartH5Data
import com.oplus.aipaint.chart.entity.H5PageContent
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.PrefUtil
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.common.utils.SystemBarUtils
import com.oplus.aipaint.open.AiPaintStatusCode
import app.bridge.OutlineEditPopupListItem
import app.trace.TraceState
import webevent.EventChangeListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Panel fragment whose entry points are the base-class hooks: setArguments parses the image info,
 * initPanelViews builds and attaches the views, and initToolbar wires the menu items.
 */
class ChartDataEditFragmentNew : BaseImeInsetsPanelFragment<BaseViewModel>() {

    companion object {
        private const val TAG = "ChartDataEditFragmentNew"

        // 新建节点的命令id
        private const val OUTLINE_EDIT_ADD_NEW_ID = "newNode"
        /**
         * These keys are matched against each menu entry's key in buildOutlineEditItems, and any
         * key not listed here is dropped from the popup.
         */
        private const val OUTLINE_EDIT_UP_ID = "up"
        private const val OUTLINE_EDIT_DOWN_ID = "down"
        private const val OUTLINE_EDIT_ADD_CHILD_ID = "newChildNode"
        private const val OUTLINE_EDIT_DELETE_ID = "deleteNode"
    }

    private lateinit var rootPanelView: LinearLayout
    private lateinit var webViewContainer: FrameLayout
    private lateinit var saveBtn: COUIButton
    private lateinit var bottomContainerLayout: LinearLayout

    /**
     * Scoped to the activity, so every fragment of the same activity sees the same chart state.
     */
    private val chartViewModel by activityViewModels<ChartViewModel>()
    /**
     * One instance is kept, so the object given to getWebView is the same one later passed to
     * removeCallbackListener in cancelEdit.
     */
    private val eventChangeListener: EventChangeListener by lazy {
        ChartDataEditEventListener(this)
    }
    /**
     * Redo item; it stays null until initToolbar runs, so toggling it before then does nothing.
     */
    private var restoreItem: MenuItem? = null
    private var webView: WebView? = null
    private var confirmDialog: AlertDialog? = null
    private var imageInfo: ImageInfo? = null
    private var autoScrollRunnable: Runnable? = null
    private var delayedMenuRunnable: Runnable? = null
    /**
     * first is true while a menu still waits for the keyboard to close; second is the menu info
     * the page sent.
     */
    internal var pendingOutlineMenu: Pair<Boolean, OutlineEditMenuInfo?>? = null
    /**
     * Timeout coroutine started by getHistoryDataThenPageContent; a new request cancels the
     * previous one before replacing it.
     */
    internal var historyJob: kotlinx.coroutines.Job? = null
    /**
     * True while a history reply is awaited; the timeout only falls back to page content if this
     * is still true after 800 ms.
     */
    private var fetchingHistory = false
    private var anchorView: View? = null
    private var chartData: ChartH5Data? = null

    /**
     * Posting moves the check past the layout pass that is in progress, so the WebView has its
     * final size after the keyboard closes.
     */
    private fun postShowDelayedMenu() {
        rootPanelView.post { checkAndShowDelayedMenu() }
    }

    private fun checkAndShowDelayedMenu() {
        LogUtils2.logDebug(TAG, "checkAndShowDelayedMenu showing delayed menu after layout update")
        // This only asks the page for the node position; the menu itself is shown later, when that
        // reply leads back to showOutlineEditMenu.
        if (webView != null && webView!!.parent != null) {
            requestOutlineEditMenuPosition()
        } else {
            LogUtils2.logDebug(TAG, "checkAndShowDelayedMenu webView is null or not attached, cannot show menu")
        }
    }

    private fun tryShowPendingMenu() {
        // Keeps the menu pending if nothing is waiting or the keyboard is still visible.
        if (pendingOutlineMenu?.first != true || isImeShowing()) return
        val pendingInfo = pendingOutlineMenu?.second
        // The flag is cleared before anything is posted, so a second insets callback cannot
        // schedule the menu twice; the info itself is kept.
        pendingOutlineMenu = pendingOutlineMenu?.copy(first = false)

        pendingInfo?.let {
            // Two posts in a row (this one and the one in postShowDelayedMenu) put the position
            // request two message-loop turns after the insets change.
            rootPanelView.post { postShowDelayedMenu() }
        }
    }

    /**
     * Order matters: the anchor is removed first, the page is told to cancel while the listener is
     * still registered, and only then is the shared WebView detached from this container.
     */
    private fun cancelEdit() {
        removeAnchorView()
        WebViewRenderManager.instance.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.EDIT_CANCEL.value,
            ""
        )
        WebViewRenderManager.instance.removeCallbackListener(
            OutPutType.CHART_DATA_EDIT,
            eventChangeListener
        )
        // Removes the WebView and any anchor views, so initializeWebView can attach it elsewhere
        // later.
        webViewContainer.removeAllViews()

    }

    /**
     * Turns the rectangle reported by the page into an invisible view at the same offset inside
     * the container, which then serves as the popup's anchor; returns null when there is no
     * WebView.
     */
    private fun createAnchorView(point: ChartClickPosition): View? {
        if (webView == null) {
            LogUtils2.logError(TAG, "createAnchorView webView or webViewContainer is null")
            return null
        }

        val left = point.left.toInt()
        val top = point.top.toInt()
        val right = point.right.toInt()
        val bottom = point.bottom.toInt()
        // Sizes are clamped to at least 1 px: left=10, right=10 gives width 1, and a reversed
        // rectangle such as left=20, right=10 also gives 1.
        val width = (right - left).coerceAtLeast(1)
        val height = (bottom - top).coerceAtLeast(1)

        val view = View(context).apply {
            // 设置为透明背景
            setBackgroundColor(Color.TRANSPARENT)
            // 设置最小宽高，确保视图始终存在
            minimumWidth = 1
            minimumHeight = 1
        }

        val params = FrameLayout.LayoutParams(width, height).apply {
            leftMargin = left
            topMargin = top
        }
        LogUtils2.logDebug(
            TAG,
            "createAnchorView :left:$left,top:$top,width:$width,height:$height"
        )
        view.layoutParams = params

        // The FrameLayout stacks the anchor over the WebView at its margins; the caller stores it
        // in anchorView so removeAnchorView can take it out.
        webViewContainer.addView(view)
        return view
    }

    private fun dismissConfirmDialog() {
        LogUtils2.logDebug(TAG, "dismissConfirmDialog")
        if (confirmDialog?.isShowing == true) {
            confirmDialog?.dismiss()
            confirmDialog = null
        }
    }

    /**
     * Note images close the activity; any other source only sends the task to the back, so the
     * activity stays alive.
     */
    private fun finishOrMoveToBack() {
        if (imageInfo?.isNote() == true) {
            activity?.finish()
        } else {
            activity?.moveTaskToBack(true)
        }
    }

    /**
     * The span covers the whole string, from 0 to its length, with no flags.
     */
    private fun createColoredTitle(title: String): SpannableString {
        return SpannableString(title).apply {
            setSpan(
                ForegroundColorSpan(
                    resources.getColor(com.support.appcompat.R.color.coui_color_label_primary)
                ),
                0,
                this.length,
                0
            )
        }
    }

    /**
     * Starts the save: sets the waiting flag, replaces any earlier timer, then sends
     * GET_HISTORY_DATA to the page.
     */
    private fun getHistoryDataThenPageContent() {
        LogUtils2.logDebug(TAG, "getHistoryDataThenPageContent")
        fetchingHistory = true
        historyJob?.cancel()
        historyJob = lifecycleScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            delay(800) // 超时检测
            // If no reply has cleared the flag after 800 ms, generation is paused and the page
            // content is requested directly, so saving still goes on without history.
            if (fetchingHistory) {
                LogUtils2.logError(TAG, "getHistoryData timeout, fallback to getPageContent")
                fetchingHistory = false
                chartViewModel.pauseGeneration()
                getPageContent()
            }
        }
        WebViewRenderManager.instance.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.GET_HISTORY_DATA.value,
            ""
        )
    }

    /**
     * 请求当前点击节点的位置，用于锚定气泡菜单
     */
    private fun requestOutlineEditMenuPosition() {
        WebViewRenderManager.instance.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.GET_OUTLINE_EDIT_MENU_POSITION.value,
            ""
        )
    }


    /**
     * Maps the page's command keys to localized items in the page's order; for keys [newNode,
     * other, deleteNode] the result is two items, add-new and delete.
     */
    private fun buildOutlineEditItems(menuInfo: OutlineEditMenuInfo): List<OutlineEditPopupListItem> {
        return menuInfo.menus.mapNotNull { item ->
            val key = item.key
            when(key){
                OUTLINE_EDIT_ADD_NEW_ID-> OutlineEditPopupListItem(
                    getString(BaseR.string.chart_new_node_add),
                    NativeInstruction.ADD_NEW_ITEM.value
                )

                OUTLINE_EDIT_UP_ID-> OutlineEditPopupListItem(
                    getString(BaseR.string.chart_node_up),
                    NativeInstruction.MOVE_ITEM_UP.value
                )

                OUTLINE_EDIT_DOWN_ID-> OutlineEditPopupListItem(
                    getString(BaseR.string.chart_node_down),
                    NativeInstruction.MOVE_ITEM_DOWN.value
                )

                OUTLINE_EDIT_ADD_CHILD_ID-> OutlineEditPopupListItem(
                    getString(BaseR.string.chart_new_child_node_add),
                    NativeInstruction.ADD_NEW_CHILD_ITEM.value
                )

                OUTLINE_EDIT_DELETE_ID-> OutlineEditPopupListItem(
                    getString(BaseR.string.chart_node_delete),
                    NativeInstruction.DELETE_ITEM.value
                )
                else -> null
            }
        }
    }

    private fun getPageContent() {
        LogUtils2.logDebug(TAG, "getPageContent")
        WebViewRenderManager.instance.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.GET_PAGE_CONTENT.value,
            ""
        )
    }

    /**
     * Runs before initViews, so saveBtn is set before initChartData can change its state.
     */
    private fun initSaveButton(panelBottomView: View) {
        saveBtn = panelBottomView.findViewById(R.id.saveBtn)
        saveBtn.setOnClickListener { view ->
            handleSaveClick(view)
        }
    }

    private fun handleSaveClick(view: View) {
        // Clicks within 300 ms of the last one are ignored.
        if (CommonUtils.isDuplicateClick(300)) return
        if (isImeShowing()) {
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is closed first, so the dialog and the inset changes do not overlap.
            imm.hideSoftInputFromWindow(saveBtn.windowToken, 0)
        }
        val isNeverDisplay =
            PrefUtil.instance.getValue("never_show_modify_data_confirm", false)
        // Once the checkbox has been ticked, the preference is true and later saves skip the
        // dialog.
        if (isNeverDisplay) {
            getHistoryDataThenPageContent()
        } else {
            showConfirmDialog(
                getString(BaseR.string.chart_save_dialog_title),
                getString(BaseR.string.chart_save_dialog_content),
                getString(BaseR.string.save_and_update),
                { neverShow ->
                    if (neverShow) {
                        // Stored before the fetch starts; cancelling the dialog leaves the
                        // preference unchanged and starts no save.
                        PrefUtil.instance.setValue(
                            "never_show_modify_data_confirm",
                            true
                        )
                    }
                    getHistoryDataThenPageContent()
                }
            )
        }
    }

    /**
     * Fills the page with the latest data, or exits the panel when there is none.
     */
    private fun initChartData() {
        val data = chartViewModel.getLatestH5Data()
        if (data == null) {
            LogUtils2.logError(TAG, "initChartData data is null")
            resetAndExit()
            return
        }
        chartData = data
        updateUndoItem(false)
        setRestoreItemEnabled(false)
        updateSaveBtnState(chartViewModel.isEditable())

        LogUtils2.logDebug(TAG, "initChartData subcategory: ${data.subcategory}")
        WebViewRenderManager.instance.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.UPDATE_DATA.value,
            data
        )

        val sessionId = chartViewModel.getCurrentSessionId()
        // A blank or null session id skips restoring history.
        if (!sessionId.isNullOrBlank()) {
            LogUtils2.logDebug(TAG, "restoreHistoryData set value: $sessionId")
            // A failure to restore is only logged, and generation is paused whether or not the
            // call threw.
            try {
                // 拿到sessionId后尝试调用，出现异常则忽略
                WebViewRenderManager.instance.executeNativeInstruction2(
                    OutPutType.CHART_DATA_EDIT,
                    NativeInstruction.RESTORE_HISTORY_DATA.value,
                    sessionId
                )
                LogUtils2.logDebug(TAG, "restoreHistoryData call success")
            } catch (e: Throwable) {
                LogUtils2.logError(TAG, "restoreHistoryData failed, ignore and keep original flow: ${e.message}")
            }
            chartViewModel.pauseGeneration()
        }
    }

    private fun updatePanelRatio() {
        setPanelHeightRatio(
            if (ScreenUtils.isTablet() && !ScreenUtils.isLandscape()) {
                0.5f
            } else {
                1f
            }
        )
    }

    private fun initViews(contentView: View) {
        rootPanelView = contentView.findViewById(R.id.data_edit_root_view)
        webViewContainer = contentView.findViewById(R.id.web_view_container)
        initializeWebView()
        ChartTrack.trackExposurePageTime(
            chartViewModel.trackParams,
            "modify_panel",
            chartViewModel.getCurrentSceneId() ?: ""
        )

        // Tied to the view's lifecycle, so the callback is removed along with the view; back exits
        // without the cancel tracking done by the menu item.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                resetAndExit()
            }
        })
    }

    /**
     * Logs the cancel event, then exits without saving; returning true marks the click as handled.
     */
    private fun onCancelMenuItemClick(item: MenuItem): Boolean {
        LogUtils2.logDebug(TAG, "page menu back")
        ChartTrack.trackCancel(
            chartViewModel.trackParams,
            "modify_panel",
            chartViewModel.getCurrentSceneId() ?: ""
        )
        dismissPanelDialog()
        resetAndExit()
        return true
    }

    private fun onUndoMenuItemClick(item: MenuItem): Boolean {
        // A duplicate click still returns true, so it is consumed and not passed on.
        if (CommonUtils.isDuplicateClick(300)) return true
        WebViewRenderManager.instance.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.CLICK_REVOKE.value,
            ""
        )
        return true
    }

    /**
     * Redo sends CLICK_RESTORE, where undo sends CLICK_REVOKE.
     */
    private fun onRedoMenuItemClick(item: MenuItem): Boolean {
        if (CommonUtils.isDuplicateClick(300)) return true
        WebViewRenderManager.instance.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.CLICK_RESTORE.value,
            ""
        )
        return true
    }

    /**
     * The WebView comes from a shared manager; if it is already the container's first child, it
     * has been set up already and is left as it is.
     */
    private fun initializeWebView() {
        webView = WebViewRenderManager.instance.getWebView(
            OutPutType.CHART_DATA_EDIT,
            eventChangeListener
        )
        if (webViewContainer.getChildAt(0) == webView) {
            LogUtils2.logDebug(TAG, "initializeWebView webView initialized")
            return
        }
        webView?.isForceDarkAllowed = true
        LogUtils2.logDebug(TAG, "initializeWebView webView: $webView")
        webView?.outlineProvider = WebViewRenderManager.createRoundOutlineProvider(
            resources.getDimension(BaseR.dimen.chart_data_edit_radius),
            0,
            true
        )
        // The round outline only clips the view once clipToOutline is set.
        webView?.clipToOutline = true

        (webView?.parent as? ViewGroup)?.removeView(webView)
        // It is first removed from any earlier parent, because addView throws
        // IllegalStateException for a child that already has a parent.
        webViewContainer.addView(
            webView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    private fun isFragmentActive(): Boolean {
        return isAdded && context != null && !isDetached
    }

    /**
     * Discards the edits without applying a style; compare applyPageContent, which applies the
     * page content first.
     */
    private fun resetAndExit() {
        chartViewModel.resetEditData()
        dismissPanelDialog()
        cancelEdit()
    }

    override fun onPanelStateChanged(panelView: View, state: Int, height: Int, width: Int) {
        super.onPanelStateChanged(panelView, state, height, width)
        // Dragging the panel down to collapsed leaves the screen through finishOrMoveToBack.
        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            finishOrMoveToBack()
        }
    }

    override fun onWindowInsetsChanged(systemBarInsets: Insets, imeInsets: Insets?) {
        super.onWindowInsetsChanged(systemBarInsets, imeInsets)
        LogUtils2.logDebug(TAG, "onWindowInsetsChanged:${isImeShowing()}")
        // The same runnable is reused, so removeCallbacks cancels an earlier post and a burst of
        // inset changes yields one action 50 ms after the last one.
        if (isImeShowing()) {
            val runnable = autoScrollRunnable ?: Runnable {
                scrollInputIntoView()
            }.also { autoScrollRunnable = it }
            webViewContainer.removeCallbacks(runnable)
            webViewContainer.postDelayed(runnable, 50)
        } else if (pendingOutlineMenu?.first == true) {
            val runnable = delayedMenuRunnable ?: Runnable {
                runDelayedMenuCheck()
            }.also { delayedMenuRunnable = it }
            webViewContainer.removeCallbacks(runnable)
            webViewContainer.postDelayed(runnable, 50)
        }
    }

    /**
     * 通知 H5 将输入元素自动滚动到可见位置
     */
    private fun scrollInputIntoView() {
        LogUtils2.logDebug(TAG, "onWindowInsetsChanged:autoScrollRunnable")
        WebViewRenderManager.instance.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.INPUT_ELE_AUTO_SCROLL.value,
            ""
        )
        // Cleared so the next keyboard show builds a fresh runnable.
        autoScrollRunnable = null
    }

    private fun runDelayedMenuCheck() {
        LogUtils2.logDebug(TAG, "onWindowInsetsChanged:checkAndShowDelayedMenu")
        tryShowPendingMenu()
        delayedMenuRunnable = null
    }

    /**
     * The callback runs at once with no dismissal step, so calls made without a callback do
     * nothing here.
     */
    override fun dismissPanelDialog(callBack: (() -> Unit)?) {
        callBack?.invoke()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePanelRatio()
    }

    /**
     * Stops the dialog, the history timeout and any posted runnables, so none of them runs after
     * the fragment is gone.
     */
    override fun onDestroy() {
        dismissConfirmDialog()
        historyJob?.cancel()
        fetchingHistory = false
        removeAnchorView()
        webViewContainer.removeCallbacks(autoScrollRunnable)
        webViewContainer.removeCallbacks(delayedMenuRunnable)
        super.onDestroy()
    }

    /**
     * The field is cleared even if the removal throws, so a failed anchor is not reused.
     */
    private fun removeAnchorView() {
        anchorView?.let { view ->
            try {
                (view.parent as? ViewGroup)?.removeView(view)
                LogUtils2.logDebug(TAG, "removeAnchorView removed anchor view")
            } catch (e: Throwable) {
                LogUtils2.logErrorWithThrowable(TAG, "removeAnchorView failed to remove anchor view", e)
            }
            anchorView = null
        }
    }

    /**
     * Returns null without showing anything when the fragment is not attached; the dialog cannot
     * be dismissed by tapping outside it.
     */
    private fun showConfirmDialog(
        title: String,
        content: String,
        buttonText: String,
        confirm: ((Boolean) -> Unit),
        cancel: (() -> Unit)? = null
    ): AlertDialog? {
        LogUtils2.logDebug(TAG, "showConfirmDialog")
        if (!isFragmentActive()) {
            LogUtils2.logWarn(TAG, "showConfirmDialog fragment detached")
            return null
        }
        val builder = b_2(requireContext())
        builder.setCancelable(false)
        val view = LayoutInflater.from(requireContext())
            .inflate(BaseR.layout.diaolog_quit_confirm, null)
        view.findViewById<TextView>(BaseR.id.title).text = title
        view.findViewById<TextView>(BaseR.id.content).text = content
        val neverRemind = (view.findViewById<View>(BaseR.id.never_show) as COUICheckBox)
        builder.setView(view)

        builder.setPositiveButton(buttonText) { dialog, _ ->
            LogUtils2.logDebug(
                TAG,
                "showConfirmDialog positive: ${neverRemind.isChecked}"
            )
            dismissConfirmDialog()
            // The checkbox state is read at click time, so the caller learns whether the user
            // asked not to be reminded again.
            confirm.invoke(neverRemind.isChecked)
        }

        builder.setNegativeButton(BaseR.string.cancel) { dialog, _ ->
            LogUtils2.logDebug(
                TAG,
                "showConfirmDialog negative: ${neverRemind.isChecked}"
            )
            dismissConfirmDialog()
            cancel?.invoke()
        }

        // Kept so dismissConfirmDialog and onDestroy can close it.
        confirmDialog = builder.show()
        return confirmDialog
    }

    override fun onImeOffsetChanged(offset: Int) {
        super.onImeOffsetChanged(offset)
        // 按偏移量调整底部容器的下边距
        if (bottomContainerLayout.paddingBottom != offset) {
            bottomContainerLayout.setPadding(
                bottomContainerLayout.paddingLeft,
                bottomContainerLayout.paddingTop,
                bottomContainerLayout.paddingRight,
                offset
            )
        }
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            // Only a non-null bundle replaces imageInfo, which decides between finish and
            // move-to-back.
            imageInfo = ImageInfo().parseIntentBundle(it)
        }
    }

    /**
     * 展示“大纲编辑”命令列表的弹出菜单。
     *
     * 入参 [menuInfo] 是 H5 下发的命令列表：
     * 1) 把 `key` 映射成 `OutlineEditPopupListItem`；
     * 2) 在命令按钮的位置创建锚点 View，用来定位弹出菜单。
     *
     * 选择菜单项后，把对应命令下发给 H5 执行。
     */
    fun showOutlineEditMenu(menuInfo: OutlineEditMenuInfo) {
        LogUtils2.logDebug(TAG, "showOutlineEditPopWindow menuInfo: $menuInfo")

        val menuItems = buildOutlineEditItems(menuInfo)

        // The popup is not built when no key is recognized.
        if (menuItems.isEmpty()) {
            LogUtils2.logDebug(TAG, "showOutlineEditPopWindow menuItems is empty")
            return
        }
        val popWindow = f_2(context).apply {
            l0(menuItems)
            p0 { _, _, index, _ ->
                dismiss()
                // The callback indexes the same list that was handed to l0, so the index maps
                // straight to the chosen command.
                val listItem = menuItems[index]
                LogUtils2.logDebug(TAG, "setOnItemClickListener: $index, ${listItem.menuTitle}, ${listItem.event}")
                WebViewRenderManager.instance.executeNativeInstruction2(
                    OutPutType.CHART_DATA_EDIT,
                    listItem.event,
                    ""
                )
            }
            // Whichever way the popup closes, its anchor is removed from the container.
            setOnDismissListener {
                // 弹窗关闭后，删除锚点 anchorView
                removeAnchorView()
            }
        }
        LogUtils2.logDebug(
            TAG,
            "eventChangeListener showOutlineEditMenu isSoftKeyBordVisible: ${isImeShowing()},${menuItems.size}"
        )
        // 键盘弹出时先记录待显示的菜单，等键盘收起后再定位显示；
        // 键盘未弹出时立即定位显示
        val isKeyboardVisible = isImeShowing()
        // With the keyboard up, the popup built above is not shown; the retry later asks the page
        // for a new position and does not reuse this menu.
        if (isKeyboardVisible) {
            pendingOutlineMenu = Pair(true, menuInfo)
            removeAnchorView()
        } else {
            pendingOutlineMenu = null
            // 删除旧的anchorView
            removeAnchorView()
            val view = createAnchorView(menuInfo.position)
            if (view == null) {
                LogUtils2.logError(TAG, "showOutlineEditPopWindow failed to create anchor view")
                return
            }
            anchorView = view
            // Posting waits for the anchor's layout before it is used; the x offset is minus
            // dp_52.
            view.post {
                popWindow.v0(
                    view,
                    -resources.getDimension(BaseR.dimen.dp_52).toInt(),
                    0,
                )
                LogUtils2.logDebug(TAG, "showOutlineEditPopWindow: show:${popWindow.isShowing}")
            }
        }
    }

    override fun getBasePanelHeight(): Int {
        return chartViewModel.getSelectedIndex()
    }

    /**
     * The undo and redo titles are blanked so only their icons show; the items are stored for the
     * enable toggles.
     */
    override fun initToolbar(toolBar: COUIToolbar) {
        toolBar.clearMenu()
        toolBar.inflateMenu(R.menu.menu_data_edit_page)
        toolBar.setIsTitleCenterStyle(true)
        toolBar.title = getString(BaseR.string.modify_data)
        toolBar.menu.findItem(R.id.action_cancel).apply {
            title = createColoredTitle(this.title.toString())
            setOnMenuItemClickListener { menuItem ->
                onCancelMenuItemClick(menuItem)
            }
            cancelItem = this
        }
        toolBar.menu.findItem(R.id.action_undo).apply {
            undoItem = this
            setTitle("")
            setOnMenuItemClickListener { menuItem ->
                onUndoMenuItemClick(menuItem)
            }
        }

        toolBar.menu.findItem(R.id.action_redo).apply {
            restoreItem = this
            setTitle("")
            setOnMenuItemClickListener { menuItem ->
                onRedoMenuItemClick(menuItem)
            }
        }
    }

    override fun finishAllPanel(fromGallery: Boolean, isExitApp: Boolean) {
        // The block runs at once through this class's dismissPanelDialog, before destroy2 and
        // TraceState.reset.
        dismissPanelDialog {
            activity?.finishAndRemoveTask()
            activity?.overridePendingTransition(0,0)
            PanelActivityManager.instance.finishAllPanels()
            if (fromGallery) {
                LogUtils2.logDebug(TAG, "insertToNote success")
                // The scene name defaults to "gallery" when the image info has none.
                BusinessBinderManager.notifySceneAiPaintPanelState(
                    imageInfo?.editOriginInfo?.requestId,
                    imageInfo?.editOriginInfo?.sceneName ?: "gallery",
                    AiPaintStatusCode.SUCCESS.value,
                    "SUCCESS"
                )
            }
            if (isExitApp) {
                BusinessBinderManager.reset()
            }
        }
        if (isExitApp) {
            WebViewRenderManager.instance.destroy2()
        }
        TraceState.reset()
    }

    /**
     * Order: panel ratio, inflation, tablet gesture padding, save button, then content views; the
     * bottom container is added before the content.
     */
    override fun initPanelViews(
        panelContainer: FrameLayout,
        panelBottomContainer: FrameLayout
    ) {
        updatePanelRatio()
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_chart_data_edit_new, null)
        val panelBottomView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_chart_data_edit_bottom_container, null)
        bottomContainerLayout = panelBottomView as LinearLayout
        // Adds dp_16 of bottom padding only on tablets that use gesture navigation.
        if (SystemBarUtils.isGestureNavigation(requireContext()) && ScreenUtils.isTablet()) {
            bottomContainerLayout.setPadding(
                bottomContainerLayout.paddingLeft,
                bottomContainerLayout.paddingTop,
                bottomContainerLayout.paddingRight,
                resources.getDimension(BaseR.dimen.dp_16).toInt()
            )
        }
        initSaveButton(bottomContainerLayout)
        initViews(contentView)
        panelBottomContainer.addView(bottomContainerLayout)
        panelContainer.addView(contentView)
    }

    private var cancelItem: MenuItem? = null
    private var undoItem: MenuItem? = null

    /**
     * Applies the page's content as the new style, then exits the same way as a cancel.
     */
    private fun applyPageContent(pageContent: H5PageContent) {
        chartViewModel.resetEditData()
        chartViewModel.applyStyle(metadata = pageContent)
        dismissPanelDialog()
        cancelEdit()
    }

    /**
     * Swaps both the enabled flag and the icon; does nothing before initToolbar.
     */
    private fun setRestoreItemEnabled(enabled: Boolean) {
        if (enabled) {
            this.restoreItem?.apply {
                isEnabled = true
                icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_restore)
            }
        } else {
            this.restoreItem?.apply {
                isEnabled = false
                icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_restore_disable)
            }
        }
    }

    private fun updateSaveBtnState(enabled: Boolean) {
        LogUtils2.logDebug(TAG, "updateSaveBtnState enabled: $enabled")
        // Runs on Main through lifecycleScope, so the change happens later, in call order, and is
        // dropped once the lifecycle is destroyed.
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            saveBtn.apply {
                isEnabled = enabled
                if (enabled) {
                    setTextColor(
                        resources.getColor(BaseR.color.dark_button_light_text)
                    )
                } else {
                    setTextColor(
                        resources.getColor(com.support.appcompat.R.color.coui_color_label_secondary_dark)
                    )
                }
            }

        }
    }

    private fun updateUndoItem(enabled: Boolean) {
        // The save button follows the undo state: when an undo is available, saving is enabled.
        if (enabled) {
            this.undoItem?.apply {
                isEnabled = true
                updateSaveBtnState(true)
                icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_revoke)
            }
        } else {
            this.undoItem?.apply {
                isEnabled = false
                updateSaveBtnState(false)
                icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_revoke_disable)
            }
        }
    }

    // What ChartDataEditEventListener reaches in this panel.
    internal val viewModel get() = chartViewModel

    /**
     * Lets the listener clear the waiting flag, which stops the 800 ms fallback from firing.
     */
    internal var isFetchingHistory: Boolean
        get() = fetchingHistory
        set(value) { fetchingHistory = value }

    internal fun setSaveBtnStateOf(enabled: Boolean) = updateSaveBtnState(enabled)

    internal fun setUndoItemEnabledOf(enabled: Boolean) = updateUndoItem(enabled)

    internal fun setRestoreItemEnabledOf(enabled: Boolean) = setRestoreItemEnabled(enabled)

    internal fun initChartDataOf() = initChartData()

    internal fun requestPageContent() = getPageContent()

    internal fun getChartData() = chartData

    /**
     * A null page content is ignored, and the panel stays open.
     */
    internal fun applyPageContentFrom(pageContent: H5PageContent?) {
        pageContent?.let { applyPageContent(it) }
    }

    internal fun fetchHistoryData() = getHistoryDataThenPageContent()
}
