/*
 * Shows a bottom-sheet panel for editing a chart's style. When its content view is created, it
 * reads the current subcategory from the activity-scoped ChartViewModel, binds its views and
 * starts loading that subcategory's style on the IO dispatcher, while the init*Selections methods
 * build the type, direction, style, theme and color controls for a ChartTheme and ChartThemeStyle.
 * Each selection listener changes the shared ChartThemeStyle in place, refreshes the preview and
 * pushes the style back through applySubcategoryStyle. The preview is either a bitmap from
 * ChartStyleEditViewModel or ChartH5Data sent to a WebView, and H5 data that arrives before the
 * WebView reports initSuccess is held in h5Data and sent once it is ready. One ConstraintSet is
 * cloned from the root layout and re-applied to place the style and theme sections side by side or
 * stacked, depending on screen width.
 */
package com.oplus.aipaint.chart

import android.content.res.Configuration
import android.graphics.Outline
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.activity.BaseActivity
import com.oplus.aipaint.base.activity.BasePanelFragment
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.network.api.entity.ChartTheme
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.widget.DispatchEventBottomSheetDialog
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.chart.entity.ChartH5Data
import com.oplus.aipaint.chart.entity.ChartSubcategory
import com.oplus.aipaint.chart.viewmodel.ChartStyleEditViewModel
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import com.oplus.aipaint.chart.widget.ColorOptionView
import com.oplus.aipaint.chart.widget.ImageTextSegmentButtonLayout
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.NetworkUtil
import app.chart.color.ChartColorOptionsAdapter
import coloroption.ColorOptionSpacingDecoration
import webevent.EventChangeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Its view fields stay null until onContentViewCreated binds them, and they stay null for good
 * when no subcategory is current, so most uses go through ?. calls; optionColor and
 * categoryAdapter are lateinit and must be assigned before they are read.
 */
class ChartStyleEditFragment : BasePanelFragment<BaseViewModel>() {

    /**
     * Activity-scoped, so the subcategory, style data, tracking params and preview state are
     * shared with other fragments of the same activity.
     */
    private val chartViewModel by activityViewModels<ChartViewModel>()
    /**
     * Scoped to this fragment, so the preview bitmap and H5 data it produces live only as long as
     * this panel.
     */
    private val styleEditViewModel by viewModels<ChartStyleEditViewModel>()
    /**
     * Working copy of the root layout's constraints; it must be cloned from the layout before it
     * is edited, and each applyTo writes the whole set back, including both the pie dimension
     * ratio and the orientation rules.
     */
    private val constraintSet = ConstraintSet()

    private var rootScrollView: ScrollView? = null
    private var rootConstraintLayout: ConstraintLayout? = null
    private var previewWebView: WebView? = null
    private var typeSegmentLayout: ImageTextSegmentButtonLayout? = null
    private var typeGroup: Group? = null
    private var directionSegmentLayout: ImageTextSegmentButtonLayout? = null
    private var directionTitle: TextView? = null
    private var directionGroup: Group? = null
    private var previewContainer: FrameLayout? = null
    private var previewImage: ImageView? = null
    private var styleLayout: LinearLayout? = null
    private var styleTitle: TextView? = null
    private var styleSegmentLayout: ImageTextSegmentButtonLayout? = null
    private var themeLayout: LinearLayout? = null
    private var themeSegmentLayout: ImageTextSegmentButtonLayout? = null
    private var startButton: COUIButton? = null
    private lateinit var optionColor: COUIRecyclerView
    private lateinit var categoryAdapter: ChartColorOptionsAdapter
    /**
     * Read by the cancel menu item: when true, cancel half-expands the sheet instead of closing
     * the panel.
     */
    private var panelCollapsed = false
    /**
     * Set in initPreviewView from the subcategory; each selection listener reads it to choose
     * between updateStyleEditData (WebView) and loadPreviewDrawable (bitmap), and it is false
     * until that method runs.
     */
    private var useWebPreview = false
    /**
     * Holds only the newest ChartH5Data received before the WebView is ready; a later emission
     * replaces an earlier one, and it is cleared after being rendered.
     */
    private var h5Data: ChartH5Data? = null

    /**
     * Assigned in onToolBarReady; being lateinit, it must not be read before the toolbar is ready.
     */
    private lateinit var cancelMenuItem: MenuItem

    // webview是否初始化完成
    private var webviewReady = false

    /**
     * Lazy, so the same instance is passed to WebViewRenderManager.getWebView and later to
     * removeCallbackListener, letting releasePreview unregister exactly what was registered.
     */
    private val eventChangeListener: EventChangeListener by lazy {
        object : EventChangeListener() {
            override fun initSuccess() {
                LogUtils2.logInfo("ChartStyleEditFragment", "eventChangeListener initSuccess")
                // Only the first initSuccess sets the ready flag and sends the cache; later calls
                // return here.
                if (webviewReady) {
                    return
                }
                webviewReady = true
                if (h5Data != null) {
                    LogUtils2.logDebug(
                        "ChartStyleEditFragment",
                        "eventChangeListener update cached data"
                    )
                    // Rendering is posted to the main dispatcher, and the cache is cleared only
                    // after it has been rendered.
                    lifecycleScope.launch(Dispatchers.Main) {
                        renderStyleEditData(h5Data)
                        h5Data = null
                    }
                }
            }
        }
    }

    /**
     * Clips to a rounded rectangle the size of the view at the moment the outline is requested,
     * with the preview_content_radius dimension as the corner radius.
     */
    private val outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            LogUtils2.logDebug("ChartStyleEditFragment", "getOutline ${view.width} ${view.height}")
            outline.setRoundRect(
                0, 0, view.width, view.height,
                resources.getDimension(R.dimen.preview_content_radius)
            )
        }
    }

    override fun getContentLayoutId() = R.layout.fragment_chart_style_edit

    override fun onContentViewCreated(contentView: View) {
        // A null subcategory means there is nothing to edit: the preview is reset and no view is
        // bound, no listener set and no load started.
        val subcategory = chartViewModel.getCurrentSceneId()
        LogUtils2.logDebug("ChartStyleEditFragment", "initPanelView subcategory:$subcategory")
        if (subcategory == null) {
            LogUtils2.logError("ChartStyleEditFragment", "initPanelView subcategory is null")
            chartViewModel.resetPreview()
            return
        }
        rootScrollView = contentView.findViewById(R.id.root)
        rootConstraintLayout = contentView.findViewById(R.id.root_constraint_layout)
        typeSegmentLayout = contentView.findViewById(R.id.segment_button_type)
        typeGroup = contentView.findViewById(R.id.group_type)
        directionSegmentLayout = contentView.findViewById(R.id.segment_button_direction)
        previewContainer = contentView.findViewById(R.id.preview_container_view)
        previewImage = contentView.findViewById(R.id.preview_image_view)
        directionTitle = contentView.findViewById(R.id.title_direction)
        directionGroup = contentView.findViewById(R.id.group_direction)
        styleTitle = contentView.findViewById(R.id.title_style)
        styleSegmentLayout = contentView.findViewById(R.id.segment_button_style)
        styleLayout = contentView.findViewById(R.id.layout_style)
        themeLayout = contentView.findViewById(R.id.layout_theme)
        themeSegmentLayout = contentView.findViewById(R.id.segment_button_theme)
        optionColor = contentView.findViewById<COUIRecyclerView>(R.id.rv_color_option)
        startButton = contentView.findViewById(R.id.start_generate)
        // 应用约束布局
        constraintSet.clone(rootConstraintLayout)
        // 根据屏幕大小调整布局
        updateLayoutOrientation()
        // 开始生成按钮
        startButton?.setOnClickListener {
            // Clicks within 300 ms of the previous one are ignored, so the checks and the closing
            // cannot run twice.
            if (CommonUtils.isDuplicateClick(300L)) {
                return@setOnClickListener
            }
            // When isSubcategoryLocked returns false, the panel just closes and re-applies the
            // current style; only otherwise are network and login checked.
            if (!chartViewModel.isSubcategoryLocked(subcategory)) {
                closePanel()
                return@setOnClickListener
            }
            // With no network connection, a toast is shown and the panel stays open.
            if (!NetworkUtil.isNetworkConnected()) {
                ToastUtils.showToast(com.oplus.aipaint.base.R.string.error_no_network)
                return@setOnClickListener
            }
            (activity as? BaseActivity<*>)?.checkLoginAndShowLoginPage(
                {
                    // First callback of the login check: the panel closes as on the unlocked path.
                    closePanel()
                },
                {
                    // Second callback of the login check: the start button is enabled again so it
                    // can be pressed again.
                    startButton?.isEnabled = true
                }
            )
        }
        // Title padding depends on the system language and is worked out again on each
        // configuration change.
        updateTitlePadding()

        // Shows or hides the base panel's top divider as the content scrolls.
        setScrollListener()

        // 数据或样式变化时更新生成按钮状态
        chartViewModel.loadingState.observe(this@ChartStyleEditFragment) { changed ->
            LogUtils2.logDebug("ChartStyleEditFragment", "isDataOrStyleChanged: $changed")
            // loadingState sets both the enabled state and the text color: true gives an enabled
            // button with the light text color, false a disabled button with the secondary label
            // color.
            startButton?.let { button ->
                button.isEnabled = changed
                if (changed) {
                    button.setTextColor(
                        button.resources.getColor(com.oplus.aipaint.base.R.color.dark_button_light_text))
                } else {
                    button.setTextColor(
                        button.resources.getColor(com.support.appcompat.R.color.coui_color_label_secondary_dark)
                    )
                }
            }
        }
        // The preview arrives through two LiveData streams of styleEditViewModel: H5 data for the
        // WebView path and a bitmap for the image path.
        observeStyleEditData()
        // 图片预览数据监听
        observeStylePreviewImage()

        // Runs on the IO dispatcher with the subcategory already checked as non-null above.
        lifecycleScope.launch(Dispatchers.IO) {
            loadChartStyle(subcategory)
        }

        // When the sheet is shown, the exposure time is tracked under "style_panel"; onDestroy
        // removes this listener.
        panelDialog?.setExposureListener(object :
            DispatchEventBottomSheetDialog.ExposureListener {
            override fun onShown() {
                ChartTrack.trackExposurePageTime(
                    chartViewModel.trackParams,
                    "style_panel",
                    chartViewModel.buildTrackParams()
                )
            }

            override fun onPageExposed(exposureTime: Long) {}
        })
    }

    /**
     * Tracks the close, dismisses the sheet and re-applies the view model's current style data;
     * unlike cancel, it does not call releasePreview.
     */
    private fun closePanel() {
        ChartTrack.trackClose(
            chartViewModel.trackParams,
            "style_panel",
            chartViewModel.buildTrackParams()
        )
        dismissPanelDialog()
        chartViewModel.refreshStyle(chartViewModel.getCurrentStyleData())
    }

    /**
     * A plain TextView with only its text set, used as one segment of an
     * ImageTextSegmentButtonLayout.
     */
    private fun createTextView(title: String) = TextView(context).apply {
        text = title
    }

    /**
     * Pairs lightColors[i] with darkColors[i] into ChartThemeItem entries that carry the theme's
     * category, subcategory and enableHandColor, and returns null if either color list is empty.
     */
    private fun buildColorOptions(
        chartTheme: ChartTheme,
        chartStyle: ChartThemeStyle
    ): List<ChartThemeItem>? {
        if (chartTheme.darkColors.isEmpty() || chartTheme.lightColors.isEmpty()) {
            LogUtils2.logWarn("ChartStyleEditFragment", "getColorOptionList data error")
            return null
        }
        // 只有柱状图与折线图需要判断是否显示颜色
        val isNeedCheckColor = (chartTheme.subcategory == ChartSubcategory.CHART_BAR.subType ||
                chartTheme.subcategory == ChartSubcategory.CHART_LINE.subType) &&
                !chartStyle.isTwoDimensional
        // The loop runs over the dark color indices; if lightColors is shorter, it stops at the
        // first index past its end and returns the items collected so far. For example, 5 dark and
        // 3 light colors with no filtering give 3 items.
        val categoryList = mutableListOf<ChartThemeItem>()
        for (index in chartTheme.darkColors.indices) {
            if (index >= chartTheme.lightColors.size) {
                LogUtils2.logDebug(
                    "ChartStyleEditFragment",
                    "getColorOptionList lightColors categoryList size not same: ${categoryList.size}"
                )
                return categoryList
            }
            // For bar and line charts that are not two-dimensional, only pairs whose light entry
            // is singleColor are kept; every other case keeps all pairs. For example, a
            // one-dimensional bar chart with light flags true, false, true yields the items for
            // indices 0 and 2.
            if (!isNeedCheckColor || chartTheme.lightColors[index].singleColor) {
                categoryList.add(
                    ChartThemeItem(
                        chartTheme.category,
                        chartTheme.subcategory,
                        chartTheme.lightColors[index],
                        chartTheme.darkColors[index],
                        chartTheme.enableHandColor
                    )
                )
            }
        }
        LogUtils2.logDebug(
            "ChartStyleEditFragment",
            "getColorOptionList categoryList: ${categoryList.size}"
        )
        return categoryList
    }

    private fun initColorSelections(
        chartTheme: ChartTheme,
        chartStyle: ChartThemeStyle
    ) {
        LogUtils2.logDebug(
            "ChartStyleEditFragment", "initColorSelections"
        )
        // Checked first because resources and requireContext are used below.
        if (!isFragmentAttached()) {
            LogUtils2.logDebug(
                "ChartStyleEditFragment", "initColorSelections fragment detached"
            )
            return
        }
        val categoryList = buildColorOptions(chartTheme, chartStyle)
        // The dp_2 dimension is converted to whole pixels by truncation.
        val spacing = resources.getDimension(com.oplus.aipaint.base.R.dimen.dp_2).toInt()
        optionColor.addItemDecoration(ColorOptionSpacingDecoration(spacing))
        val adapter = ChartColorOptionsAdapter()
        var index = 0
        // isDarkColor is read after chartStyle.updateColorMode(), so the adapter gets the value as
        // it stands after that call.
        chartStyle.updateColorMode()
        adapter.setOptionItems(categoryList, chartStyle.isDarkColor)
        // Color taps go to a ColorSelectListener that holds the same chartStyle, this fragment and
        // chartTheme.
        adapter.setListener(
            ColorSelectListener(
                chartStyle,
                this,
                chartTheme
            )
        )
        // Picks the first item whose light colors or dark colors equal the style's, with index
        // left at 0 when none matches. The style's colors are then overwritten with the chosen
        // item's pair, so a style whose colors are not in the list takes the first option's
        // colors. A null or empty list leaves index 0 and the style's colors as they were.
        if (!categoryList.isNullOrEmpty()) {
            for (index1 in categoryList.indices) {
                val item = categoryList[index1]
                if (item.getLightColors() == chartStyle.lightColors ||
                    item.getDarkColors() == chartStyle.darkColors
                ) {
                    index = index1
                    break
                }
            }
            chartStyle.lightColors = categoryList[index].getLightColors()
            chartStyle.darkColors = categoryList[index].getDarkColors()
        }
        LogUtils2.logDebug(
            "ChartStyleEditFragment",
            "initColorSelections index: $index"
        )
        adapter.setSelectedPosition(index)
        // The possibly updated colors are pushed to the shared view model before the adapter is
        // attached.
        chartViewModel.applySubcategoryStyle(chartTheme.subcategory, chartStyle)
        optionColor.adapter = adapter
        val manager = optionColor.layoutManager as COUILinearLayoutManager
        // Offset that centers the selected swatch: half the list width minus half the default
        // option width. For example, a 1000 px list and a 120 px option give 440. It reads the
        // list's current width, which is 0 before the list has been laid out.
        val offset = optionColor.width / 2 - ColorOptionView.calculateDefaultWidth(
            requireContext()
        ) / 2
        // 滚动对应位置的颜色
        manager.scrollToPositionWithOffset(index, offset)
        // Kept for the theme listener, which switches the adapter's dark mode; a theme segment
        // change before this assignment would read an uninitialized lateinit.
        categoryAdapter = adapter
    }

    private fun initDirectionSelections(
        chartTheme: ChartTheme,
        chartStyle: ChartThemeStyle
    ) {
        LogUtils2.logDebug(
            "ChartStyleEditFragment",
            "initDirectionSelections " +
                    "chartTheme: $chartTheme " +
                    "chartStyle:$chartStyle"
        )
        // 默认非脑图隐藏布局
        if (chartTheme.subcategory != ChartSubcategory.MIND_MAP.subType) {
            // Any subcategory other than mind map gets its whole direction group hidden, with no
            // segments or listener added.
            directionGroup?.visibility = View.GONE
            return
        }
        var defaultPosition = 0
        // Each pair links a label resource to the value stored in chartStyle.layout, and the array
        // order is the segment position.
        val mindMapSelectionList = arrayOf(
            R.string.direction_horizontal to "horizontal",
            R.string.direction_vertical to "vertical",
            R.string.direction_both_side to "center",
            R.string.direction_fishbone to "fishbone",
        )
        val tableSelectionList = arrayOf(
            R.string.direction_vertical to "vertical",
            R.string.direction_horizontal to "horizontal",
        )
        directionSegmentLayout?.apply {
            val isMindmap = chartTheme.subcategory == ChartSubcategory.MIND_MAP.subType
            if (isMindmap) {
                // defaultPosition ends as the index of the pair whose value equals
                // chartStyle.layout, or 0 if none matches; for example, "center" gives 2.
                mindMapSelectionList.forEach { pair ->
                    addView(createTextView(getString(pair.first)))
                    if (chartStyle.layout == pair.second) {
                        defaultPosition = mindMapSelectionList.indexOf(pair)
                        LogUtils2.logDebug(
                            "ChartStyleEditFragment",
                            "initDirectionSelections default mindmap layout:${pair.second}"
                        )
                    }
                }
            } else {
                tableSelectionList.forEach { pair ->
                    addView(createTextView(getString(pair.first)))
                }
            }
            setSelectedPosition(defaultPosition)
            // The position indexes the same pair array; an out-of-range position leaves the style
            // unchanged but still refreshes the preview and re-applies the style.
            setOnSelectStartListener { _, position ->
                // 防止意外情况，添加一次判断
                if (!isFragmentAttached()) {
                    LogUtils2.logWarn(
                        "ChartStyleEditFragment",
                        "initDirectionSelections fragment is detached, return"
                    )
                    return@setOnSelectStartListener
                }
                if (isMindmap) {
                    if (mindMapSelectionList.size > position) {
                        chartStyle.layout = mindMapSelectionList[position].second
                    }
                } else if (tableSelectionList.size > position) {
                    chartStyle.tableLayout = tableSelectionList[position].second
                }

                // loadPreviewDrawable regenerates the bitmap shown by observeStylePreviewImage,
                // while updateStyleEditData produces H5 data that reaches the WebView through
                // observeStyleEditData.
                if (!useWebPreview) {
                    styleEditViewModel.loadPreviewDrawable(chartTheme, chartStyle)
                } else {
                    styleEditViewModel.updateStyleEditData(chartStyle)
                }
                // Re-applied on each change, so the shared ChartViewModel holds the edited style
                // for this subcategory.
                chartViewModel.applySubcategoryStyle(chartTheme.subcategory, chartStyle)
            }
        }
    }

    /**
     * Six subcategories use the WebView preview; all others show the bitmap in previewImage.
     */
    private fun initPreviewView(chartTheme: ChartTheme, chartStyle: ChartThemeStyle) {
        useWebPreview = setOf(
            ChartSubcategory.DATA_TABLE.subType,
            ChartSubcategory.NONE_DATA_TABLE.subType,
            ChartSubcategory.CHART_BAR.subType,
            ChartSubcategory.CHART_LINE.subType,
            ChartSubcategory.CHART_PIE.subType,
            ChartSubcategory.MIND_MAP.subType,
        ).contains(chartTheme.subcategory)
        // For pie charts, the container's height is derived from its width at 2.1:0.8, so an 840
        // px wide container is 320 px tall; applyTo writes the orientation constraints back as
        // well.
        if (chartTheme.subcategory == ChartSubcategory.CHART_PIE.subType) {
            constraintSet.setDimensionRatio(R.id.preview_container_view, "H,2.1:0.8")
            constraintSet.applyTo(rootConstraintLayout)
        }
        if (useWebPreview) {
            // The "#" is dropped, so "#1A2B3C" becomes the query "?bgColor=1A2B3C"; a null or
            // empty color adds no query.
            val bgColorRgb = chartStyle.bgColor?.replace("#", "")
            LogUtils2.logDebug(
                "ChartStyleEditFragment",
                "initPreviewView bgColor: $bgColorRgb"
            )
            val param = if (!bgColorRgb.isNullOrEmpty()) {
                "?bgColor=$bgColorRgb"
            } else {
                ""
            }
            // Taken from WebViewRenderManager for the style-preview output type, with
            // eventChangeListener registered so initSuccess reaches this fragment.
            previewWebView = WebViewRenderManager.getWebView(
                OutPutType.CHART_STYLE_PREVIEW,
                eventChangeListener,
                param
            )
            previewWebView?.apply {
                val container = previewContainer
                // If the WebView is already in the container, this returns from initPreviewView
                // itself, skipping the image hiding and outline setup below.
                if (container != null && container.indexOfChild(this) != -1) {
                    LogUtils2.logInfo(
                        "ChartStyleEditFragment", "initializeWebView webView initialized"
                    )
                    return
                }
                setForceDarkAllowed(true)
                LogUtils2.logDebug(
                    "ChartStyleEditFragment", "initializeWebView webView: $this"
                )
                // A View can have only one parent, so the WebView is detached from any previous
                // one and then added filling the container (-1 is MATCH_PARENT).
                if (parent != null) {
                    (parent as? ViewGroup)?.removeView(this)
                }
                previewContainer?.addView(this, ViewGroup.LayoutParams(-1, -1))
            }
            previewImage?.visibility = View.GONE
        } else {
            previewImage?.visibility = View.VISIBLE
            // On the bitmap path, any WebView from an earlier call is taken out of the container.
            previewWebView?.let { previewContainer?.removeView(it) }
        }
        // Clipping is turned on at once, while the outline provider is installed in a runnable
        // posted to the container's message queue.
        previewContainer?.clipToOutline = true
        previewContainer?.post {
            previewContainer?.outlineProvider = outlineProvider
        }
    }

    /**
     * The section is shown only when enableHandColor is true; segment 1 sets the style flag and
     * segment 0 clears it.
     */
    private fun initStyleSelections(
        chartTheme: ChartTheme,
        chartStyle: ChartThemeStyle
    ) {
        LogUtils2.logDebug(
            "ChartStyleEditFragment",
            "initStyleSelections enableHandColor: ${chartTheme.enableHandColor}"
        )
        if (!chartTheme.enableHandColor) {
            styleLayout?.visibility = View.GONE
            return
        }
        styleLayout?.visibility = View.VISIBLE
        styleSegmentLayout?.apply {
            val isMindmap = chartTheme.subcategory == ChartSubcategory.MIND_MAP.subType
            if (isMindmap) {
                addView(createTextView(getString(com.oplus.aipaint.base.R.string.line)))
                addView(createTextView(getString(com.oplus.aipaint.base.R.string.color_blocks)))
            } else {
                addView(createTextView(getString(com.oplus.aipaint.base.R.string.style_default)))
                addView(createTextView(getString(com.oplus.aipaint.base.R.string.style_hand_drawn)))
            }
            if (isMindmap) {
                // Mind maps map isFillColor to the second segment, "color blocks"; other charts
                // map isSketch to the second segment, "hand drawn".
                setSelectedPosition(if (chartStyle.isFillColor) 1 else 0)
            } else {
                setSelectedPosition(if (chartStyle.isSketch) 1 else 0)
            }
            setOnSelectStartListener { _, position ->
                LogUtils2.logDebug("ChartStyleEditFragment", "initStyleSelections $position")
                if (!isFragmentAttached()) {
                    LogUtils2.logWarn(
                        "ChartStyleEditFragment",
                        "initStyleSelections fragment detached"
                    )
                    return@setOnSelectStartListener
                }
                if (isMindmap) {
                    chartStyle.isFillColor = position == 1
                } else {
                    chartStyle.isSketch = position == 1
                }
                if (!useWebPreview) {
                    styleEditViewModel.loadPreviewDrawable(chartTheme, chartStyle)
                } else {
                    styleEditViewModel.updateStyleEditData(chartStyle)
                }
                chartViewModel.applySubcategoryStyle(chartTheme.subcategory, chartStyle)
            }
        }
    }

    private fun initThemeSelections(
        chartTheme: ChartTheme,
        chartStyle: ChartThemeStyle
    ) {
        if (!isFragmentAttached()) {
            LogUtils2.logDebug(
                "ChartStyleEditFragment", "initThemeSelections fragment detached"
            )
            return
        }
        themeSegmentLayout?.apply {
            addView(createTextView(getString(com.oplus.aipaint.base.R.string.light_color)))
            addView(createTextView(getString(com.oplus.aipaint.base.R.string.dark_color)))
            // colorMode is used directly as the segment index, so by label order 0 is light and 1
            // is dark, and the chosen position is stored back as colorMode.
            setSelectedPosition(chartStyle.colorMode)
            setOnSelectStartListener { _, position ->
                LogUtils2.logDebug("ChartStyleEditFragment", "initThemeSelections $position")
                if (!isFragmentAttached()) {
                    LogUtils2.logWarn(
                        "ChartStyleEditFragment",
                        "initThemeSelections setOnSelectedSegmentChangeListener " +
                                "fragment is detached"
                    )
                    return@setOnSelectStartListener
                }
                chartStyle.colorMode = position
                if (!useWebPreview) {
                    styleEditViewModel.loadPreviewDrawable(chartTheme, chartStyle)
                } else {
                    styleEditViewModel.updateStyleEditData(chartStyle)
                }
                chartViewModel.applySubcategoryStyle(chartTheme.subcategory, chartStyle)
                // Swatches are switched to the mode given by isDarkColor after colorMode has
                // changed.
                categoryAdapter.setDarkMode(chartStyle.isDarkColor)
            }
        }
    }

    private fun initTypeSelections(
        chartTheme: ChartTheme,
        chartStyle: ChartThemeStyle
    ) {
        LogUtils2.logDebug(
            "ChartStyleEditFragment",
            "initTypeSelections barChartType:${chartStyle.barChartType}"
        )
        // Type segments exist only for two-dimensional bar charts; for anything else the group is
        // hidden.
        if (chartTheme.subcategory != ChartSubcategory.CHART_BAR.subType
            || !chartStyle.isTwoDimensional
        ) {
            typeGroup?.visibility = View.GONE
            return
        }
        typeSegmentLayout?.apply {
            addView(createTextView(getString(com.oplus.aipaint.base.R.string.type_group)))
            addView(createTextView(getString(com.oplus.aipaint.base.R.string.type_stack)))
            // "group" selects 0 and "stack" selects 1; any other value shows 0 without changing
            // barChartType until the user picks.
            setSelectedPosition(
                when (chartStyle.barChartType) {
                    "group" -> 0
                    "stack" -> 1
                    else -> 0
                }
            )
            setOnSelectStartListener { _, position ->
                // 防止意外情况，添加一次判断
                if (!isFragmentAttached()) {
                    LogUtils2.logWarn(
                        "ChartStyleEditFragment",
                        "initTypeSelections fragment is detached, return"
                    )
                    return@setOnSelectStartListener
                }
                chartStyle.apply {
                    // Position 0 writes "group" and any other position writes "stack".
                    barChartType = if (position == 0) {
                        "group"
                    } else {
                        "stack"
                    }
                }
                if (!useWebPreview) {
                    styleEditViewModel.loadPreviewDrawable(chartTheme, chartStyle)
                } else {
                    styleEditViewModel.updateStyleEditData(chartStyle)
                }
                chartViewModel.applySubcategoryStyle(chartTheme.subcategory, chartStyle)
            }
        }
    }

    private fun observeStyleEditData() {
        // Until initSuccess, the newest data is cached in place of any older cached data; after
        // that, each emission is rendered on the main dispatcher.
        styleEditViewModel.h5Data.observe(this) { data ->
            LogUtils2.logDebug(
                "ChartStyleEditFragment",
                "observeStyleEditData webviewReady:$webviewReady data:$data"
            )
            // WebView 未初始化完成时先缓存数据
            if (!webviewReady) {
                LogUtils2.logDebug(
                    "ChartStyleEditFragment",
                    "observeStyleEditData WebView not ready, cache data"
                )
                h5Data = data
                return@observe
            }
            lifecycleScope.launch(Dispatchers.Main) {
                renderStyleEditData(data)
            }
        }
    }

    /**
     * Null data is ignored; anything else is passed to sendPendingH5Data.
     */
    private fun renderStyleEditData(data: ChartH5Data?) {
        LogUtils2.logDebug(
            "ChartStyleEditFragment", "observeStyleEditData: data:$data"
        )
        data?.let { sendPendingH5Data(it) }
    }

    private fun observeStylePreviewImage() {
        LogUtils2.logInfo("ChartStyleEditFragment", "observeStylePreviewImage")
        // Used on the bitmap path; each new bitmap replaces the image's content.
        styleEditViewModel.previewBitmap.observe(this) {
            LogUtils2.logInfo(
                "ChartStyleEditFragment", "observeStylePreviewImage data change"
            )
            previewImage?.setImageBitmap(it)
        }
    }

    /**
     * Unregisters the listener passed to getWebView, takes the WebView out of the container and
     * resets the preview in the shared view model; cancel and backToFrontPage call it.
     */
    private fun releasePreview() {
        WebViewRenderManager.removeCallbackListener(
            OutPutType.CHART_STYLE_PREVIEW,
            eventChangeListener
        )
        previewWebView?.let {
            previewContainer?.removeView(it)
        }
        chartViewModel.resetPreview()
    }

    override fun shouldShowOnCreate(): Boolean {
        // The decision is left to the shared view model, keyed by this panel's name.
        return chartViewModel.shouldShowFor("ChartStyleEditFragment")
    }

    override fun onToolBarReady(toolBar: COUIToolbar) {
        toolBar.clearMenu()
        toolBar.inflateMenu(R.menu.menu_edit_page)
        toolBar.setIsTitleCenterStyle(true)
        toolBar.title = getString(com.oplus.aipaint.base.R.string.style)

        val cancelItem = toolBar.menu.findItem(R.id.action_cancel)
        // The cancel title is recolored through createPrimaryColorTitle.
        cancelItem.title = createPrimaryColorTitle(cancelItem.title.toString())
        cancelItem.setOnMenuItemClickListener {
            LogUtils2.logDebug(
                "ChartStyleEditFragment",
                "backMenu onClick panelCollapsed: $panelCollapsed"
            )
            // When collapsed, cancel only half-expands the sheet; otherwise it tracks the cancel,
            // dismisses the panel and releases the preview. The listener returns true, so the
            // click is consumed in both cases.
            if (panelCollapsed) {
                getBottomSheetBehaviorOrNull()?.setPanelState(BottomSheetBehavior.STATE_HALF_EXPANDED)
            } else {
                LogUtils2.logDebug(
                    "ChartStyleEditFragment",
                    "page menu back"
                )
                ChartTrack.trackCancel(
                    chartViewModel.trackParams, "style_panel",
                    chartViewModel.buildTrackParams()
                )
                dismissPanelDialog()
                releasePreview()
            }
            true
        }
        cancelMenuItem = cancelItem

        // The placeholder item is given an empty title, disabled, stripped of its icon and hidden
        // from accessibility, and the toolbar is made non-clickable.
        val menuItemNothing = toolBar.menu.findItem(R.id.action_nothing)
        menuItemNothing.setTitle("")
        menuItemNothing.isEnabled = false
        toolBar.isClickable = false
        menuItemNothing.icon = null
        toolBar.findViewById<View>(R.id.action_nothing)
            ?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils2.logDebug("ChartStyleEditFragment", "onConfigurationChanged")
        updateTitlePadding()
        // 重新应用约束布局
        rootConstraintLayout?.let {
            // Cloning again from the live layout keeps constraintSet in step with what was last
            // applied, including the pie ratio, before the orientation is chosen again.
            constraintSet.clone(it)
            updateLayoutOrientation()
        }
    }

    override fun onDestroy() {
        // The exposure listener is cleared first, so the dialog no longer calls back into this
        // fragment.
        panelDialog?.setExposureListener(null)
        super.onDestroy()
    }

    private fun updateTitlePadding() {
        // For system language "my", both section titles get dp_4 top and bottom padding; otherwise
        // their vertical padding is set to 0. Left and right padding always keep their current
        // values.
        if (DeviceUtils.getSystemLanguage() == "my") {
            val targetPadding = resources.getDimensionPixelSize(
                com.oplus.aipaint.base.R.dimen.dp_4
            )
            styleTitle?.setPadding(
                styleTitle?.paddingLeft ?: 0,
                targetPadding,
                styleTitle?.paddingRight ?: 0,
                targetPadding
            )
            directionTitle?.setPadding(
                directionTitle?.paddingLeft ?: 0,
                targetPadding,
                directionTitle?.paddingRight ?: 0,
                targetPadding
            )
        } else {
            styleTitle?.setPadding(
                styleTitle?.paddingLeft ?: 0,
                0,
                styleTitle?.paddingRight ?: 0,
                0
            )
            directionTitle?.setPadding(
                directionTitle?.paddingLeft ?: 0,
                0,
                directionTitle?.paddingRight ?: 0,
                0
            )
        }
    }

    private fun setScrollListener() {
        rootScrollView?.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (!isFragmentAttached()) return@setOnScrollChangeListener
            // The divider is shown when the scroll position grows past 0 and hidden only at
            // exactly 0; scrolling back up without reaching the top leaves it as it is. Visibility
            // is written only when it changes.
            if (scrollY > oldScrollY && scrollY > 0) {
                // 向上滚动且滚动距离大于0时显示
                if (topDivider?.visibility != View.VISIBLE) {
                    topDivider?.visibility = View.VISIBLE
                }
            } else if (scrollY == 0) {
                // 滚动到顶部时隐藏
                if (topDivider?.visibility != View.GONE) {
                    topDivider?.visibility = View.GONE
                }
            }
        }
    }

    override fun backToFrontPage() {
        // Base navigation runs first, then the preview is released as on cancel.
        super.backToFrontPage()
        releasePreview()
    }

    /**
     * 根据屏幕大小动态调整布局方向
     */
    private fun updateLayoutOrientation() {
        // Returns without applying anything if any of the three views is missing, as happens when
        // onContentViewCreated returned early.
        styleLayout ?: return
        themeLayout ?: return
        val constraintLayout = rootConstraintLayout ?: return

        val screenWidthDp = resources.configuration.screenWidthDp
        // A small screen width, as judged by COUIResponsiveUtils, stacks the two sections; wider
        // screens put them side by side.
        val useVerticalLayout = COUIResponsiveUtils.isSmallScreenDp(screenWidthDp)

        LogUtils2.logDebug(
            "ChartStyleEditFragment",
            "updateLayoutOrientation screenWidthDp: $screenWidthDp, " +
                    "useVerticalLayout: $useVerticalLayout"
        )

        if (useVerticalLayout) {
            applyNarrowLayoutConstraints()
        } else {
            applyWideLayoutConstraints()
        }
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * 应用宽屏布局约束（两列并排）
     */
    private fun applyWideLayoutConstraints() {
        // 清除原有约束
        constraintSet.clear(R.id.layout_style, ConstraintSet.START)
        // Style start and end and theme start, end and top are cleared before reconnecting, so no
        // anchor from the stacked arrangement survives; MATCH_CONSTRAINT widths let the new
        // connections size both sections.
        constraintSet.clear(R.id.layout_style, ConstraintSet.END)
        constraintSet.clear(R.id.layout_theme, ConstraintSet.START)
        constraintSet.clear(R.id.layout_theme, ConstraintSet.END)
        constraintSet.clear(R.id.layout_theme, ConstraintSet.TOP)
        constraintSet.constrainWidth(R.id.layout_style, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainWidth(R.id.layout_theme, ConstraintSet.MATCH_CONSTRAINT)

        // 风格布局靠左,主题布局靠右
        constraintSet.connect(R.id.layout_style, ConstraintSet.START, ConstraintSet.PARENT_ID,
            ConstraintSet.START)
        // Style and theme are linked end-to-start in both directions between the parent edges,
        // forming a horizontal chain that splits the width between them, with theme aligned to
        // style's top.
        constraintSet.connect(R.id.layout_style, ConstraintSet.END, R.id.layout_theme, ConstraintSet.START)
        constraintSet.connect(R.id.layout_theme, ConstraintSet.START, R.id.layout_style, ConstraintSet.END)
        constraintSet.connect(R.id.layout_theme, ConstraintSet.END, ConstraintSet.PARENT_ID,
            ConstraintSet.END)

        // 两个布局顶部对齐
        constraintSet.connect(R.id.layout_theme, ConstraintSet.TOP, R.id.layout_style,
            ConstraintSet.TOP)
    }

    /**
     * 应用窄屏布局约束（两列上下堆叠）
     */
    private fun applyNarrowLayoutConstraints() {
        // The same anchors as in the wide arrangement are cleared first, so switching either way
        // starts from the same base.
        constraintSet.clear(R.id.layout_style, ConstraintSet.START)
        constraintSet.clear(R.id.layout_style, ConstraintSet.END)
        constraintSet.clear(R.id.layout_theme, ConstraintSet.START)
        constraintSet.clear(R.id.layout_theme, ConstraintSet.END)
        constraintSet.clear(R.id.layout_theme, ConstraintSet.TOP)
        constraintSet.constrainWidth(R.id.layout_style, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainWidth(R.id.layout_theme, ConstraintSet.MATCH_CONSTRAINT)

        // 两个布局对齐父布局两边
        constraintSet.connect(R.id.layout_style, ConstraintSet.START,
            ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(R.id.layout_style, ConstraintSet.END,
            ConstraintSet.PARENT_ID, ConstraintSet.END)
        // Theme is placed below style; style's top constraint is cleared by neither arrangement
        // and comes from the cloned layout.
        constraintSet.connect(R.id.layout_theme, ConstraintSet.TOP,
            R.id.layout_style, ConstraintSet.BOTTOM)

        // theme布局宽度匹配父布局
        constraintSet.connect(R.id.layout_theme, ConstraintSet.START,
            ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(R.id.layout_theme, ConstraintSet.END,
            ConstraintSet.PARENT_ID, ConstraintSet.END)
    }

    /**
     * Internal accessors give other code in the module the view models, flags, cached data and
     * color list.
     */
    internal fun getChartViewModelOf() = chartViewModel

    internal fun getStyleEditViewModelOf() = styleEditViewModel

    internal fun isUseWebPreview() = useWebPreview

    internal fun getOptionColorRecycler() = optionColor

    /**
     * Setting the flag here does not go through initSuccess, so any cached h5Data is not sent by
     * this call.
     */
    internal fun setWebviewReady(ready: Boolean) { webviewReady = ready }

    internal fun getH5Data() = h5Data

    internal fun setH5Data(data: ChartH5Data?) { h5Data = data }

    /**
     * Each wrapper forwards to the matching private init method with the same theme and style
     * objects.
     */
    internal fun callInitPreviewView(theme: ChartTheme, style: ChartThemeStyle) = initPreviewView(theme, style)

    internal fun callInitTypeSelections(theme: ChartTheme, style: ChartThemeStyle) = initTypeSelections(theme, style)

    internal fun callInitDirectionSelections(theme: ChartTheme, style: ChartThemeStyle) = initDirectionSelections(theme, style)

    internal fun callInitStyleSelections(theme: ChartTheme, style: ChartThemeStyle) = initStyleSelections(theme, style)

    internal fun callInitThemeSelections(theme: ChartTheme, style: ChartThemeStyle) = initThemeSelections(theme, style)

    internal fun callInitColorSelections(theme: ChartTheme, style: ChartThemeStyle) = initColorSelections(theme, style)
}
