/*
 * Shows a chart result inside the panel. It attaches the shared CHART WebView from
 * WebViewRenderManager to its container, observes the shared ChartViewModel to drive the loading,
 * progress, error, retry, category and export views, and routes toolbar, insert, category and
 * bottom-bar clicks back to the view model. Chart data reaches the page only after
 * invokeInitChartDataObserver is called. That call registers h5DataObserver once per view, and the
 * observer pushes each new ChartH5Data to the page as an UPDATE_DATA native instruction.
 * onDestroyView detaches the WebView and its listener and clears the observer flag, so a recreated
 * view registers again.
 */
package com.oplus.aipaint.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.activity.PanelController
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.NativeInstruction
import com.oplus.aipaint.chart.entity.ChartH5Data
import com.oplus.aipaint.chart.export.ExportHelper
import com.oplus.aipaint.chart.ui.CategoryAdapter
import com.oplus.aipaint.chart.ui.ChartBottomView
import com.oplus.aipaint.chart.ui.ChartType
import com.oplus.aipaint.chart.ui.PanelBottomView
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.launch
import com.oplus.aipaint.base.R as BaseR

/**
 * 图表结果页: hosts the CHART WebView that draws the chart, the generating progress, the error with
 * retry, and the bottom actions.
 */
class ChartFragment : Fragment(), PanelController {

    /**
     * Scoped to the host activity, so the activity and any other fragment using activityViewModels
     * get the same instance and state.
     */
    val chartViewModel: ChartViewModel by activityViewModels()

    /**
     * Set when the page is ready; the next chart data is then sent even if it did not change.
     */
    var pendingRefresh = false

    /**
     * Created once in initializeWebView and reused, so onDestroyView removes the same listener
     * object that was registered.
     */
    private var eventListener: ChartFragmentEventChangeListener? = null
    private var webViewContainer: FrameLayout? = null
    private var webView: WebView? = null
    private var loadingView: View? = null
    private var progressView: TextView? = null
    private var errorView: TextView? = null
    private var cancelItem: MenuItem? = null
    private var chartBottom: ChartBottomView? = null
    private var panelBottom: PanelBottomView? = null
    private val categoryAdapter = CategoryAdapter()
    /**
     * Compared by identity (===), so a newly built ChartH5Data with equal content still counts as
     * new and is sent.
     */
    private var lastSentData: ChartH5Data? = null
    /**
     * Keeps h5Data from being observed twice on one view lifecycle; onDestroyView resets it
     * because the registration ends with the old viewLifecycleOwner.
     */
    private var dataObserverAdded = false

    /**
     * A null value is ignored. A value identical to the last one sent is skipped unless
     * pendingRefresh is set. In that case the same object is sent again, e.g. when the page
     * reloads while h5Data still holds the value it had.
     */
    private val h5DataObserver = Observer<ChartH5Data?> { data ->
        if (data == null) return@Observer
        // The same data is sent once, unless the page has just become ready.
        if (!pendingRefresh && data === lastSentData) return@Observer
        // Cleared before sending, so one readiness signal forces at most one resend.
        pendingRefresh = false
        lastSentData = data
        LogUtils2.logDebug(TAG, "updateData ${data.subcategory}")
        WebViewRenderManager.executeNativeInstruction2(OutPutType.CHART, NativeInstruction.UPDATE_DATA.value, data)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webViewContainer = view.findViewById(R.id.chart_container)
        loadingView = view.findViewById(R.id.chart_loading)
        progressView = view.findViewById(R.id.progressTv)
        errorView = view.findViewById(R.id.errorTv)
        chartBottom = view.findViewById(R.id.chart_bottom)
        chartBottom?.setActionClickListener(object : ChartBottomView.OnActionClickListener {
            override fun onActionClick(view: View, type: ChartBottomView.ActionType) {
                onBottomAction(type)
            }
        })
        // The common toolbar of the panels: cancel stops the running task, close leaves.
        view.findViewById<COUIToolbar>(R.id.toolBar).apply {
            inflateMenu(BaseR.menu.common_toolbar_menu)
            // The cancel item is kept so the generatingInfo observer can show it only while a task
            // runs.
            cancelItem = menu.findItem(BaseR.id.cancel)?.apply {
                setOnMenuItemClickListener {
                    // Cancel resets the generation in the view model and keeps the page open;
                    // close below leaves.
                    chartViewModel.resetGeneration()
                    true
                }
            }
            menu.findItem(BaseR.id.close)?.setOnMenuItemClickListener {
                // Passes fromGallery false and isExitApp true; this class's finishAllPanel does
                // not read either flag.
                finishAllPanel(false, true)
                true
            }
        }
        // Insert hands the chart to the calling app, where it takes one.
        view.findViewById<View>(R.id.insertBtn).apply {
            // Visibility is decided once, when the view is created; later scene changes do not
            // update it.
            visibility = if (chartViewModel.isSceneSupported()) View.VISIBLE else View.GONE
            // Insert always exports a jpg under the "insert" scene.
            setOnClickListener { chartViewModel.exportFile("jpg", "insert") }
        }
        panelBottom = view.findViewById(R.id.panel_bottom)
        panelBottom?.optionView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = categoryAdapter
        }
        // Another chart type offered by the server is made from the same task.
        categoryAdapter.setItemClickListener(object : CategoryAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, category: ChartType) {
                // The chosen type and this fragment go to ChartFragmentItemClickCallback, which is
                // invoked with true.
                ChartFragmentItemClickCallback(this@ChartFragment, category).invoke(true)
            }
        })
        // The WebView and its event listener are set up before the LiveData observers are
        // registered.
        initializeWebView()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Items are replaced first, then the current scene id (when there is one) is marked
        // selected. A null or empty list hides the whole bottom panel.
        chartViewModel.categories.observe(viewLifecycleOwner) { types ->
            categoryAdapter.setOptionItems(types)
            chartViewModel.getCurrentSceneId()?.let { categoryAdapter.setSelectedSubcategory(it) }
            panelBottom?.visibility = if (types.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // The cancel check is an inclusive numeric range, STATUS_WAITING through
        // STATUS_GENERATE_PREVIEW, so every status constant between those two values also shows
        // cancel.
        chartViewModel.generatingInfo.observe(viewLifecycleOwner) { state ->
            progressView?.text = getString(R.string.chart_progress_format, state.progress)
            // Cancel is offered while a task runs.
            cancelItem?.isVisible = state.status in ChartGeneratingInfo.STATUS_WAITING..ChartGeneratingInfo.STATUS_GENERATE_PREVIEW
        }
        // A null value counts as hidden.
        chartViewModel.progressVisible.observe(viewLifecycleOwner) { visible ->
            loadingView?.visibility = if (visible == true) View.VISIBLE else View.GONE
        }
        // A null event hides the error view. A non-null event shows its message resource and hides
        // the progress text, which the toastState observer shows again once retry is off.
        chartViewModel.chartEvent.observe(viewLifecycleOwner) { error ->
            if (error == null) {
                errorView?.visibility = View.GONE
                return@observe
            }
            errorView?.visibility = View.VISIBLE
            errorView?.setText(error.msgResId)
            progressView?.visibility = View.GONE
        }
        // A finished export is handed on to the user.
        chartViewModel.exportEvent.observe(viewLifecycleOwner) { status ->
            status?.let { viewLifecycleOwner.lifecycleScope.launch(block = ChartFragmentObserverExport(this, it)) }
        }
        // True once a failed run offers retry.
        chartViewModel.toastState.observe(viewLifecycleOwner) { retry ->
            if (retry == true) {
                // Retry on forces the whole bottom bar visible as well as its retry button.
                chartBottom?.visibility = View.VISIBLE
                chartBottom?.findViewById<View>(R.id.button_retry)?.visibility = View.VISIBLE
            } else {
                // The else branch also covers null: retry is hidden, the error is hidden and the
                // progress text is shown again.
                chartBottom?.findViewById<View>(R.id.button_retry)?.visibility = View.GONE
                errorView?.visibility = View.GONE
                progressView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Maps each bottom-bar action to one view model call. Share and export open the file-type
     * menu, and copy always exports a jpg.
     */
    private fun onBottomAction(type: ChartBottomView.ActionType) {
        LogUtils2.logDebug(TAG, "onBottomAction $type")
        when (type) {
            ChartBottomView.ActionType.ACTION_REGENERATE -> {
                // A run that left no chart starts again (nothing is cached yet); a shown chart is
                // made again on the server.
                if (chartViewModel.isImageReady()) {
                    chartViewModel.cancelEditing()
                } else {
                    chartViewModel.finishEditing()
                }
            }
            ChartBottomView.ActionType.ACTION_STYLE_EDIT -> chartViewModel.resetEditData(false)
            ChartBottomView.ActionType.ACTION_DATA_EDIT ->
                chartViewModel.updateLayout(view?.height ?: 0, true)
            ChartBottomView.ActionType.ACTION_PAGE_UP -> chartViewModel.prepareGeneration()
            ChartBottomView.ActionType.ACTION_PAGE_DOWN -> chartViewModel.clearEditData()
            ChartBottomView.ActionType.ACTION_SHARE -> showExportMenu("share")
            ChartBottomView.ActionType.ACTION_COPY -> chartViewModel.exportFile("jpg", "copy")
            ChartBottomView.ActionType.ACTION_EXPORT -> showExportMenu("export")
        }
    }

    /** The export menu of the chart's type; the picked file type is made and then shared or saved. */
    private fun showExportMenu(scene: String) {
        // No menu is shown while there is no generating info.
        val info = chartViewModel.getCurrentGeneratingInfo() ?: return
        // The menu is built for the current subcategory and title. The picked item's own filetype
        // and scene go to exportFile, and u0 is called with the bottom bar.
        ExportHelper.createPopupWindow(requireContext(), info.subcategory, info.title, scene, true) { item ->
            chartViewModel.exportFile(item.filetype, item.scene)
        }.u0(chartBottom)
    }

    /**
     * Puts the chart WebView into this page, taking it from a previous parent when it is reused.
     */
    fun initializeWebView() {
        // Does nothing before onViewCreated has set the container, or when the manager returns no
        // WebView.
        val container = webViewContainer ?: return
        val listener = eventListener ?: ChartFragmentEventChangeListener(this).also { eventListener = it }
        val view = WebViewRenderManager.getWebView(OutPutType.CHART, listener) ?: return
        // A View may have only one parent. A WebView still attached elsewhere is removed from that
        // parent first, since addView would otherwise throw IllegalStateException.
        if (view.parent !== container) {
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(
                view,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
        webView = view
    }

    /**
     * Restores the WebView to fill its container's height; requestLayout makes the change take
     * effect. Does nothing when no WebView is held.
     */
    fun resetWebViewHeight() {
        val view = webView ?: return
        view.layoutParams = view.layoutParams?.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
        view.requestLayout()
    }

    /**
     * viewLifecycleOwner may only be read while view is non-null, so callers that observe with it
     * check this first.
     */
    fun isFragmentAttached(): Boolean = isAdded && activity != null && view != null

    /**
     * Starts sending the chart data to the page; called when the page is ready.
     */
    fun invokeInitChartDataObserver() {
        if (!isFragmentAttached()) return
        if (dataObserverAdded) {
            // Already observing: the current value goes through the observer directly, so the
            // identity check still applies unless pendingRefresh was set.
            chartViewModel.h5Data.value?.let { h5DataObserver.onChanged(it) }
            return
        }
        dataObserverAdded = true
        // LiveData.observe delivers the current value on registration, so the first call also
        // sends data that is already present.
        chartViewModel.h5Data.observe(viewLifecycleOwner, h5DataObserver)
    }

    /**
     * There is no dialog here, so the callback runs at once.
     */
    override fun dismissPanelDialog(callBack: (() -> Unit)?) {
        callBack?.invoke()
    }

    /**
     * The page leaves with its task; the manager keeps the run for the fluid card.
     */
    override fun finishAllPanel(fromGallery: Boolean, isExitApp: Boolean) {
        // finishAndRemoveTask ends the activity and removes its task from recents; then every
        // panel tracked by PanelActivityManager is finished.
        activity?.finishAndRemoveTask()
        PanelActivityManager.finishAllPanels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so the next view registers the data observer again; the old registration ended
        // with the old viewLifecycleOwner.
        dataObserverAdded = false
        // The listener is unregistered and the WebView is detached, so the shared WebView has no
        // parent when a later container attaches it.
        WebViewRenderManager.removeCallbackListener(OutPutType.CHART, eventListener)
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView = null
    }

    companion object {
        private const val TAG = "ChartFragment"
    }
}
