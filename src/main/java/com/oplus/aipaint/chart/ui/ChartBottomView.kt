/*
 * Builds the chart screen's bottom action bar from an inflated layout and forwards button taps to
 * one registered listener, tagged with an ActionType. The style, share, export, copy, retry and
 * data-edit buttons only report taps. The page stepper keeps its own currentPage and maxPage
 * counters and redraws its arrows through updatePageButtons. showModify/hideModify and
 * showPage/hidePage set flags that updateButtonVisibility reads to choose between the wide and the
 * circular style button. Every constructor fills the view fields in initView, so the public
 * methods rely on construction having finished.
 */
package com.oplus.aipaint.chart.ui

import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.garberex.appcompat.floatingactionbutton.COUIFloatingButton
import com.garberex.appcompat.textview.COUITextView
import com.oplus.aipaint.base.utils.PressFeedbackUtils
import com.oplus.aipaint.chart.R
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.ScreenUtils

class ChartBottomView : ConstraintLayout {

    companion object {
        private const val TAG = "ChartBottomView"
    }

    /**
     * Sent to the listener with the tapped view; the page types are sent only when a tap actually
     * changed the page number.
     */
    enum class ActionType {
        ACTION_STYLE_EDIT,
        ACTION_SHARE,
        ACTION_EXPORT,
        ACTION_REGENERATE,
        ACTION_PAGE_UP,
        ACTION_PAGE_DOWN,
        ACTION_DATA_EDIT,
        ACTION_COPY
    }

    interface OnActionClickListener {
        fun onActionClick(view: View, type: ActionType)
    }

    private lateinit var styleBtn : LinearLayout
    private lateinit var styleCircleBtn : COUIFloatingButton
    private lateinit var shareBtn : COUIFloatingButton
    private lateinit var exportBtn : COUIFloatingButton
    private lateinit var copyBtn : COUIFloatingButton
    private lateinit var retryBtn: COUIFloatingButton

    private lateinit var pageStepper : LinearLayout
    private lateinit var pageCnt : COUITextView
    private lateinit var pageDown : ImageView
    private lateinit var pageUp : ImageView
    private lateinit var pageGroup : Group

    private lateinit var modifyLayout : FrameLayout
    private lateinit var modifyBtn : LinearLayout
    private lateinit var modifyCircleBtn : COUIFloatingButton

    /**
     * Nullable: taps made before a listener is set, or after null is passed, are simply dropped.
     */
    private var actionClickListener : OnActionClickListener? = null

    /**
     * Track whether the data-edit area and the page stepper are visible; updateButtonVisibility
     * reads them to decide which style button to show.
     */
    private var pageShown = false
    private var modifyShown = false

    /**
     * One-based counters. Both start at 1, so the stepper begins with both arrows in their
     * disabled state until setMaxPage raises the limit.
     */
    private var currentPage = 1
    private var maxPage = 1

    /**
     * Example: in phone mode with pageShown true, the wide style button is hidden and the circular
     * one is shown. In any other case, including phone mode with both flags false, the wide button
     * is shown.
     */
    private fun updateButtonVisibility() {
        val isPhoneMode = ScreenUtils.isPhoneMode()
        if (isPhoneMode && (modifyShown || pageShown)) {
            styleBtn.visibility = GONE
            styleCircleBtn.visibility = VISIBLE
            return
        }
        styleBtn.visibility = VISIBLE
        styleCircleBtn.visibility = GONE
    }

    constructor(context : Context) : super(context) {
        initView()
    }

    constructor(context : Context, attributes: AttributeSet) : super(context, attributes) {
        initView()
    }

    constructor(context : Context, attributes: AttributeSet, style: Int) : super(context, attributes, style) {
        initView()
    }

    private fun initView() {
        LogUtils2.logDebug(TAG, "initView")
        // attachToRoot is true, so the returned view is this layout itself and every lookup below
        // searches its new children.
        val view = LayoutInflater.from(context).inflate(R.layout.chart_bottom, this, true)
        styleBtn = view.findViewById(R.id.style)
        styleCircleBtn = view.findViewById(R.id.button_style)
        // The label goes on the inner main button through a safe call, so it is skipped if that
        // inner button is null.
        styleCircleBtn.mainFloatingButton?.contentDescription = view.context.getString(com.oplus.aipaint.base.R.string.style)
        shareBtn = view.findViewById(R.id.share)
        shareBtn.mainFloatingButton?.contentDescription = view.context.getString(com.oplus.aipaint.base.R.string.share)
        exportBtn = view.findViewById(R.id.export)
        exportBtn.mainFloatingButton?.contentDescription = view.context.getString(com.oplus.aipaint.base.R.string.button_export_file)
        copyBtn = view.findViewById(R.id.copy)
        copyBtn.mainFloatingButton?.contentDescription = view.context.getString(com.oplus.aipaint.base.R.string.button_copy)
        retryBtn = view.findViewById(R.id.button_retry)
        retryBtn.mainFloatingButton?.contentDescription = view.context.getString(com.oplus.aipaint.base.R.string.try_again_button)

        modifyLayout = view.findViewById(R.id.modify_layout)
        modifyBtn = view.findViewById(R.id.modify)
        modifyCircleBtn = view.findViewById(R.id.button_modify)
        modifyCircleBtn.mainFloatingButton?.contentDescription = view.context.getString(com.oplus.aipaint.base.R.string.modify_data)

        pageStepper = view.findViewById(R.id.page_stepper)
        pageCnt = view.findViewById(R.id.page_cnt)

        pageUp = view.findViewById(R.id.page_up)
        pageDown = view.findViewById(R.id.page_down)
        pageGroup = view.findViewById(R.id.page_stepper_group)

        // Must run after pageUp and pageDown are assigned, because updatePageButtons touches both;
        // it shows page 1 before any setter is called.
        pageCnt.text = currentPage.toString()
        updatePageButtons()

        // Style and data-edit each have a wide and a circular button that report the same
        // ActionType, so the listener gets the same event whichever one is visible.
        styleCircleBtn.setFloatingButtonClickListener {
            actionClickListener?.onActionClick(styleCircleBtn, ActionType.ACTION_STYLE_EDIT)
        }
        PressFeedbackUtils.setPressFeedback(styleBtn)
        styleBtn.setOnClickListener {
            actionClickListener?.onActionClick(styleBtn, ActionType.ACTION_STYLE_EDIT)
        }

        modifyCircleBtn.setFloatingButtonClickListener {
            actionClickListener?.onActionClick(modifyCircleBtn, ActionType.ACTION_DATA_EDIT)
        }
        modifyBtn.setOnClickListener {
            actionClickListener?.onActionClick(modifyBtn, ActionType.ACTION_DATA_EDIT)
        }

        shareBtn.setFloatingButtonClickListener {
            actionClickListener?.onActionClick(shareBtn, ActionType.ACTION_SHARE)
        }

        copyBtn.setFloatingButtonClickListener {
            actionClickListener?.onActionClick(copyBtn, ActionType.ACTION_COPY)
        }

        exportBtn.setFloatingButtonClickListener {
            actionClickListener?.onActionClick(exportBtn, ActionType.ACTION_EXPORT)
        }

        pageUp.setOnClickListener {
            // Returns early when isDuplicateClick(300) reports a repeat, so rapid taps cannot skip
            // several pages at once.
            if (CommonUtils.isDuplicateClick(300)) return@setOnClickListener

            // At the last page the tap changes nothing and sends no event. Example: with maxPage 3
            // and currentPage 3 nothing happens, while with currentPage 2 the counter becomes 3
            // and ACTION_PAGE_UP is sent.
            if (currentPage < maxPage) {
                currentPage++
                pageCnt.text = currentPage.toString()
                actionClickListener?.onActionClick(pageUp, ActionType.ACTION_PAGE_UP)
            }
            // Runs even when the page did not move, so the arrow icons and labels stay in step
            // with the counters.
            updatePageButtons()
        }
        pageDown.setOnClickListener {
            if (CommonUtils.isDuplicateClick(300)) return@setOnClickListener

            // Mirrors the page-up handler: page 1 is the floor, and ACTION_PAGE_DOWN is sent only
            // after a real decrement.
            if (currentPage > 1) {
                currentPage--
                pageCnt.text = currentPage.toString()
                actionClickListener?.onActionClick(pageDown, ActionType.ACTION_PAGE_DOWN)
            }
            updatePageButtons()
        }

        retryBtn.setFloatingButtonClickListener {
            actionClickListener?.onActionClick(retryBtn, ActionType.ACTION_REGENERATE)
        }
    }

    /**
     * Each arrow gets the disabled drawable and an "already at end/first" label at its limit, and
     * the normal drawable with a next/previous label otherwise. With maxPage 1 both arrows are
     * disabled.
     */
    private fun updatePageButtons() {
        if (currentPage == maxPage) {
            pageUp.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getApplicationContext(), R.drawable.page_up_disable))
            pageUp.contentDescription = context.getString(com.oplus.aipaint.base.R.string.page_already_end)
        } else {
            pageUp.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getApplicationContext(), R.drawable.page_up))
            pageUp.contentDescription = context.getString(com.oplus.aipaint.base.R.string.kit_next_page)
        }

        if (currentPage == 1) {
            pageDown.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getApplicationContext(), R.drawable.page_down_disable))
            pageDown.contentDescription = context.getString(com.oplus.aipaint.base.R.string.page_already_first)
        } else {
            pageDown.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getApplicationContext(), R.drawable.page_down))
            pageDown.contentDescription = context.getString(com.oplus.aipaint.base.R.string.kit_previous_page)
        }

        // The rotation is set to a fixed 180 rather than added, so calling this on every page
        // change never turns the arrows back.
        if (DeviceUtils.isRtlLayout()) {
            pageUp.rotation = 180f
            pageDown.rotation = 180f
        }
    }

    fun getExportButton() : View {
        return exportBtn
    }

    fun hideModify() {
        modifyShown = false
        modifyLayout.visibility = GONE
        updateButtonVisibility()
    }

    fun hidePage() {
        LogUtils2.logDebug(TAG, "hidePage")
        pageShown = false
        pageGroup.visibility = GONE
        updateButtonVisibility()
    }

    fun setActionClickListener(listener: OnActionClickListener?) {
        actionClickListener = listener
    }

    /**
     * Updates the shown number and the arrows but sends no ACTION_PAGE_* event to the listener.
     */
    fun setCurrentPage(num: Int)  {
        LogUtils2.logDebug(TAG, "setCurrent page: $num")
        currentPage = num
        pageCnt.text = currentPage.toString()
        updatePageButtons()
    }

    /**
     * Leaves currentPage and its label unchanged; only the arrow states are refreshed against the
     * new limit.
     */
    fun setMaxPage(cnt: Int) {
        LogUtils2.logInfo(TAG, "setMaxPage page: $cnt")
        maxPage = cnt
        updatePageButtons()
    }

    /**
     * Inside the modify area, phone mode shows the circular button and other modes show the wide
     * one. The style button is then re-evaluated, because modifyShown has changed.
     */
    fun showModify() {
        modifyShown = true
        modifyLayout.visibility = VISIBLE

        val isPhoneMode = ScreenUtils.isPhoneMode()
        if (isPhoneMode) { // phone mode
            modifyBtn.visibility = GONE
            modifyCircleBtn.visibility = VISIBLE
        } else { // not phone mode
            modifyBtn.visibility = VISIBLE
            modifyCircleBtn.visibility = GONE
        }
        updateButtonVisibility()
    }

    fun showPage() {
        pageShown = true

        // Any failure reading the system setting leaves the index at 0, which selects the default
        // padding branch below.
        var densityIndex = 0
        try {
            densityIndex = Settings.System.getInt(
                context.contentResolver,
                "display_density_index_manual", 0
            )
        }catch (t: Throwable) {
            // densityIndex stays 0 on failure
        }

        LogUtils2.logDebug(TAG, "showPage densityIndex: $densityIndex")

        val isPhoneMode = ScreenUtils.isPhoneMode()
        if (isPhoneMode) { // phone mode, adjust the spacing by display density
            // An index above 2 uses the small value for pageDown's left and pageUp's right
            // padding, while the sides between them keep page_padding_num. Outside phone mode the
            // padding is left untouched.
            if (densityIndex  > 2)  {
                pageDown.setPadding(resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.page_padding_num_other_small), 0, resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.page_padding_num), 0)
                pageUp.setPadding(resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.page_padding_num), 0, resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.page_padding_num_other_small), 0)
            } else {
                pageDown.setPadding(resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.page_padding_num_other), 0, resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.page_padding_num), 0)
                pageUp.setPadding(resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.page_padding_num), 0, resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.page_padding_num_other), 0)
            }
        }
        // Showing the Group makes all of its member views visible at once; hidePage hides them the
        // same way.
        pageGroup.visibility = VISIBLE
        updateButtonVisibility()
    }
}
