/*
 * Builds a bottom panel from the panel_bottom layout: a template group, a horizontal option list,
 * an edit button, and light and dark buttons. Clicks on the three buttons reach a single
 * ActionListener, tagged with an ActionType. Each scroll step passes its dx to applyScrollOffset,
 * which shrinks the list's start padding as the user moves forward and restores it near the start;
 * updateShadowState then shows or hides a start-edge shadow. The scroll and layout listeners are
 * added in onAttachedToWindow and removed in onDetachedFromWindow. reset returns the padding,
 * offset and shadow to their unscrolled state.
 */
package com.oplus.aipaint.chart.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.view.COUILinearLayout
import com.oplus.aipaint.base.utils.PressFeedbackUtils
import com.oplus.aipaint.chart.R
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import kotlin.math.abs

class PanelBottomView : COUILinearLayout {

    companion object {
        private const val TAG = "PanelBottomView"
    }

    /**
     * Read-only from outside and assigned in initView, so it can be read once construction has
     * finished.
     */
    lateinit var templateGroup: COUILinearLayout
        private set
    private lateinit var optionRV: COUIRecyclerView
    lateinit var lightBtn: COUIButton
        private set
    lateinit var darkBtn: COUIButton
        private set
    private lateinit var btnGroup: COUILinearLayout
    private lateinit var chartModifyBtn: LinearLayout

    private lateinit var leftShadow: ImageView

    val optionView: COUIRecyclerView
        get() = optionRV

    val charModifyBtn: LinearLayout
        get() = chartModifyBtn

    enum class ActionType {
        ACTION_EDIT,
        ACTION_LIGHT,
        ACTION_DARK,
    }

    /**
     * Read once per instance; in RTL a negative dx counts as forward and the padding moves to the
     * right side.
     */
    private val isRtl: Boolean = DeviceUtils.isRtlLayout()
    /**
     * The start padding restored at the list's start. initView takes it from the inflated list,
     * and reset overwrites it with item_template_margin.
     */
    private var originalMarginStart = 0
    /**
     * Running forward scroll distance in pixels. As long as originalMarginStart is not negative it
     * stays at zero or above, because stepping back to within twice that margin snaps it to 0.
     */
    private var scrollOffset = 0
    /**
     * True while the list is dragging or settling; cleared on idle, on detach and by reset.
     */
    private var isSettling = false

    private var actionListener: ActionListener? = null

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> isSettling = false
                RecyclerView.SCROLL_STATE_DRAGGING,
                RecyclerView.SCROLL_STATE_SETTLING -> isSettling = true
            }
            // Runs on every state change, including idle, so the shadow matches the position where
            // a fling stops.
            updateShadowState()
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // 根据滚动方向调整Padding
            applyScrollOffset(dx)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Every constructor runs this block, so the children are inflated before any public method can
     * be called.
     */
    init {
        initView()
    }

    /**
     * Sets equal start and end margins on the button group: chart_panel_dual_button_screen_margin
     * for two buttons, dp_32 for one.
     */
    private fun updateButtonMargins(isDual: Boolean) {
        val dualButtonMargin = resources.getDimensionPixelSize(R.dimen.chart_panel_dual_button_screen_margin)
        val singleButtonMargin = resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.dp_32)

        val params = btnGroup.layoutParams as LinearLayout.LayoutParams
        if (isDual) {
            params.marginStart = dualButtonMargin
            params.marginEnd = dualButtonMargin
        } else {
            params.marginStart = singleButtonMargin
            params.marginEnd = singleButtonMargin
        }
        btnGroup.layoutParams = params
    }

    private fun applyScrollOffset(dx: Int) {
        // RTL模式下反向滚动逻辑
        val isScrollForward = if (isRtl) dx < 0 else dx > 0
        if (isScrollForward) {
            // 向前滚动，增加偏移量
            scrollOffset += abs(dx)
        } else {
            // 向后滚动，减少偏移量
            // 如果scrollOffset足够小，滚动到首项移除额外padding
            if (scrollOffset > 0) {
                scrollOffset -= abs(dx)
                // Example with originalMarginStart 16: an offset of 40 and a dx of -10 leave 30,
                // which is at most 32, so the offset becomes 0 and the list animates back to item
                // 0. A dx of 0 is not forward, so it also lands in this branch.
                if (scrollOffset <= (originalMarginStart * 2)) {
                    scrollOffset = 0
                    optionRV.smoothScrollToPosition(0)
                }
            }
        }

        // 计算新的padding值，确保不小于0
        // 取scrollOffset与originalMarginStart的差值设置paddingStart
        val newPadding = if (scrollOffset < originalMarginStart) {
            when {
                scrollOffset <= 0 -> originalMarginStart
                else -> originalMarginStart - scrollOffset
            }
        } else {
            0
        }

        // 应用到RecyclerView
        if (isRtl) {
            optionRV.setPadding(
                optionRV.paddingLeft, optionRV.paddingTop,
                newPadding, optionRV.paddingBottom
            )
        } else {
            optionRV.setPadding(
                newPadding, optionRV.paddingTop,
                optionRV.paddingRight, optionRV.paddingBottom
            )
        }
        updateShadowState()
    }

    private fun setupScrollListener() {
        // Turns the shadow image by 180 degrees in RTL.
        leftShadow.rotation = if (isRtl) 180f else 0f
        // Added on each attach; onDetachedFromWindow removes the same instance, so repeated attach
        // and detach cycles do not stack listeners.
        optionRV.addOnScrollListener(scrollListener)
    }

    /**
     * This and layoutListener are initialized after the init block, so initView must not touch
     * them; they are first used in onAttachedToWindow.
     */
    private val scrollListener = ScrollListener()

    /**
     * Runs on every global layout of the list's view tree, so the shadow is rechecked after size
     * or data changes even without a scroll event.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateShadowState()
    }

    private fun initView() {
        LogUtils2.logDebug(TAG, "initView")
        // With attachToRoot true the returned view is this panel itself, so the lookups below
        // search its inflated children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.panel_bottom, this, true)
        templateGroup = rootView.findViewById(R.id.template_group)
        btnGroup = rootView.findViewById(R.id.button_group)
        chartModifyBtn = rootView.findViewById(R.id.chart_modify_btn)
        optionRV = rootView.findViewById(R.id.rv_option)
        leftShadow = rootView.findViewById(R.id.left_shadow)
        lightBtn = rootView.findViewById(R.id.button_light)
        darkBtn = rootView.findViewById(R.id.button_dark)

        // 设置RecyclerView的滑动效果参数
        optionRV.setFlingRatio(0.3f)
        PressFeedbackUtils.setPressFeedback(chartModifyBtn)
        // Each handler checks for a listener first, so clicks do nothing before
        // setActionClickListener is called or after it is given null.
        chartModifyBtn.setOnClickListener { v: View ->
            if (actionListener != null) {
                actionListener!!.onActionClick(v, ActionType.ACTION_EDIT)
            }
        }

        lightBtn.setOnClickListener { v: View ->
            if (actionListener != null) {
                actionListener!!.onActionClick(v, ActionType.ACTION_LIGHT)
            }
        }

        darkBtn.setOnClickListener { v: View ->
            if (actionListener != null) {
                actionListener!!.onActionClick(v, ActionType.ACTION_DARK)
            }
        }

        // 保存RecyclerView原始padding
        originalMarginStart = optionRV.paddingStart
        // Starts with the dual-button margins, the same ones showDoubleButtons applies.
        updateButtonMargins(true)
    }

    override fun onAttachedToWindow() {
        LogUtils2.logDebug(TAG, "onAttachedToWindow originalMarginStart: $originalMarginStart")
        super.onAttachedToWindow()
        setupScrollListener()
        optionRV.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDetachedFromWindow() {
        LogUtils2.logDebug(TAG, "onDetachedFromWindow")
        // 移除滚动监听器
        optionRV.removeOnScrollListener(scrollListener)
        optionRV.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        // Cleared so that a detach during a fling does not leave the flag set for the next attach.
        isSettling = false
        super.onDetachedFromWindow()
    }


    fun hideTemplateGroup() {
        templateGroup.visibility = GONE
    }

    fun isTemplateVisible(): Boolean {
        return templateGroup.visibility == VISIBLE
    }

    /**
     * Returns the list to its unscrolled state. originalMarginStart now comes from
     * item_template_margin rather than from the inflated padding, and later scrolling counts down
     * from that value.
     */
    fun reset() {
        scrollOffset = 0
        isSettling = false
        // Hidden first; the updateShadowState call at the end can show it again if the list is
        // still scrolled away from its start.
        leftShadow.visibility = GONE
        originalMarginStart = resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.item_template_margin)
        if (isRtl) {
            optionRV.setPadding(
                optionRV.paddingLeft, optionRV.paddingTop, originalMarginStart,
                optionRV.paddingBottom
            )
        } else {
            optionRV.setPadding(
                originalMarginStart, optionRV.paddingTop, optionRV.paddingRight,
                optionRV.paddingBottom
            )
        }

        val params = darkBtn.layoutParams as LinearLayout.LayoutParams
        params.marginEnd = 0
        darkBtn.layoutParams = params
        updateShadowState()
    }

    fun setActionClickListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }

    interface ActionListener {
        fun onActionClick(view: View, actionType: ActionType)
    }

    /**
     * Enabled state uses dark_button_light_text; disabled state uses the tertiary label color.
     */
    fun setDarkBtnEnable(isEnable: Boolean) {
        LogUtils2.logDebug(TAG, "showDarkBtnEnable")
        darkBtn.isEnabled = isEnable
        if (isEnable) {
            darkBtn.setTextColor(resources.getColor(com.oplus.aipaint.base.R.color.dark_button_light_text))
        } else {
            darkBtn.setTextColor(resources.getColor(com.support.appcompat.R.color.coui_color_label_tertiary))
        }
    }

    /**
     * Shows the group and both buttons. The light button gets the container fill with primary
     * label text, and the dark button gets the primary label fill with dark_button_light_text. The
     * light button's margins are zeroed and the dual group margins are applied.
     */
    fun showDoubleButtons(lightContent: String, darkContent: String) {
        LogUtils2.logDebug(TAG, "showDoubleBtn")
        btnGroup.setVisibility(VISIBLE)
        lightBtn.setVisibility(VISIBLE)
        darkBtn.setVisibility(VISIBLE)
        lightBtn.setText(lightContent)
        darkBtn.setText(darkContent)
        lightBtn.setDrawableColor(this.context.getColor(com.support.appcompat.R.color.coui_color_container8))
        lightBtn.setTextColor(this.context.getColor(com.support.appcompat.R.color.coui_color_label_primary))
        val lightParams = lightBtn.getLayoutParams() as ViewGroup.MarginLayoutParams
        lightParams.marginStart = 0
        lightParams.marginEnd = 0
        lightBtn.setLayoutParams(lightParams)
        darkBtn.setDrawableColor(this.context.getColor(com.support.appcompat.R.color.coui_color_label_primary))
        darkBtn.setTextColor(this.context.getColor(com.oplus.aipaint.base.R.color.dark_button_light_text))
        updateButtonMargins(true)
    }

    /**
     * Does not change btnGroup visibility. The light button takes the fill and text colors that
     * the dark button has in the dual layout, and the group gets dp_32 margins on both sides.
     */
    fun showLightButton(content: String) {
        LogUtils2.logDebug(TAG, "showLightBtn")
        lightBtn.setVisibility(VISIBLE)
        darkBtn.setVisibility(GONE)
        lightBtn.setText(content)
        lightBtn.setDrawableColor(this.context.getColor(com.support.appcompat.R.color.coui_color_label_primary))
        lightBtn.setTextColor(this.context.getColor(com.oplus.aipaint.base.R.color.dark_button_light_text))
        val lightParams = lightBtn.getLayoutParams() as ViewGroup.MarginLayoutParams
        lightParams.marginStart = 0
        lightParams.marginEnd = 0
        lightBtn.setLayoutParams(lightParams)
        updateButtonMargins(false)
    }

    fun showTemplateGroup() {
        templateGroup.visibility = VISIBLE
    }

    private fun updateShadowState() {
        val canScrollHorizontallyLeftSide = optionRV.canScrollHorizontally(-1)
        val canScrollHorizontallyRightSide = optionRV.canScrollHorizontally(1)
        // 为true时表示左右两侧都不能滚动
        val canScrollHorizontally = !canScrollHorizontallyLeftSide
                && !canScrollHorizontallyRightSide
        val canSettling =
            (optionRV.computeHorizontalScrollOffset() > 0)
       // Shown only when the list can scroll one way or the other and either the start padding is
       // used up or the content is already scrolled past its start. Example with a margin of 16
       // and a scroll offset of 0: an offset of 5 hides the shadow, and an offset of 20 shows it.
       val visible = !(canScrollHorizontally || (scrollOffset < originalMarginStart && !canSettling))
       leftShadow.visibility = if (visible) VISIBLE else GONE
      // When shown, the width is the drawable's intrinsic width, or dp_32 if it has none, plus
      // item_template_margin.
      if (!canScrollHorizontally && visible) {
          val recyclerViewMargin = resources.getDimensionPixelSize(com.oplus.aipaint.base.R.dimen.item_template_margin)
          val shadowIntrinsicWidth =
            (if (leftShadow.drawable != null && leftShadow.drawable.getIntrinsicWidth() > 0) leftShadow.drawable.getIntrinsicWidth() else resources.getDimensionPixelSize(
                com.oplus.aipaint.base.R.dimen.dp_32
            ))
          val layoutParams = leftShadow.layoutParams as ViewGroup.MarginLayoutParams
          // A new layout runs this listener again, so only a changed width asks for one.
          val oldWidth = layoutParams.width
          layoutParams.width = shadowIntrinsicWidth + recyclerViewMargin
          if (oldWidth != layoutParams.width) leftShadow.layoutParams = layoutParams
       } else {
          // When hidden, the width goes back to WRAP_CONTENT, again set only if it changed.
          val layoutParams = leftShadow.layoutParams as ViewGroup.MarginLayoutParams
          val oldWidth = layoutParams.width
          layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
          if (oldWidth != layoutParams.width) leftShadow.layoutParams = layoutParams
       }
    }

}
