/*
 * Extends COUIRecyclerView so that horizontal overscroll still bounces when the content is too
 * short to scroll, and reports each overscroll to onOverScrollDirectionListener. A global layout
 * listener, registered only while attached, chooses the overScrollMode after every layout.
 * overScrollBy computes the new offset itself and resets it to 0 when its sign flips. When the
 * content fits, it also caps the offset at plus or minus dp_12, then applies the offset and
 * notifies the listener. The onOverScrolled override also notifies when the superclass reports an
 * overscroll through it.
 */
package com.oplus.aipaint.chart.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.COUIRecyclerView
import com.oplus.aipaint.base.R

/**
 * 滚动到达边界触发丝滑回弹
 */
class ChartOptionRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUIRecyclerView(context, attrs, defStyleAttr) {

    /** OverScroll 的方向 */
    enum class OverScrollDirection {
        /**
         * Both callbacks report LEFT for a positive scroll offset and RIGHT for a negative one.
         */
        LEFT,   // 向左 overScroll
        RIGHT,  // 向右 overScroll
        NONE    // 无 overScroll
    }

    /**
     * overScroll 回调：方向、X 轴滚动值、Y 轴滚动值、内容是否未超出 RecyclerView
     */
    var onOverScrollDirectionListener: ((OverScrollDirection, Int, Int, Boolean) -> Unit)? = null

    /**
     * Pixel cap on the overscroll offset, used only when the content fits inside the view.
     */
    private val overScrollLimit = context.resources.getDimensionPixelSize(R.dimen.dp_12)

    private val globalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { updateOverScrollMode() }

    /**
     * Runs after each layout, so the mode follows changes in item count and width. Content that
     * cannot scroll either way gets OVER_SCROLL_ALWAYS so that it can still bounce.
     */
    private fun updateOverScrollMode() {
        // 检查是否可以横向滚动：向右(1)和向左(-1)
        val canScrollRight: Boolean = canScrollHorizontally(1)
        val canScrollLeft = canScrollHorizontally(-1)

        /**
         * overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS → 内容能滚动时允许 overScroll
         * overScrollMode = OVER_SCROLL_ALWAYS → 内容不能滚动时始终允许 overScroll（回弹）
         */
        overScrollMode = if (canScrollLeft || canScrollRight) OVER_SCROLL_IF_CONTENT_SCROLLS else OVER_SCROLL_ALWAYS
    }

    // 直接添加/移除全局的布局监听器
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        // 移除监听器，避免泄漏
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDetachedFromWindow()
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // The sign of scrollX alone decides the direction, and scrollY is ignored, so a purely
        // vertical overscroll sends no callback.
        val direction = when {
            scrollX > 0 -> OverScrollDirection.LEFT
            scrollX < 0 -> OverScrollDirection.RIGHT
            else -> OverScrollDirection.NONE
        }
        if (direction != OverScrollDirection.NONE) {
            // 检查内容是否可以横向滚动，不能滚动即内容未超出
            val contentFits = !(canScrollHorizontally(1) || canScrollHorizontally(-1))
            val contentTag = if (contentFits) "未溢出回弹" else "溢出边界overScroll"
            Log.d(
                "ChartOptionRV",
                "onOverScrolled: direction=$direction scrollX=$scrollX scrollY=$scrollY contentFits=$contentFits ($contentTag)"
            )
            onOverScrollDirectionListener?.invoke(direction, scrollX, scrollY, contentFits)
        }
    }

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        var newScrollX = scrollX + deltaX
        var newScrollY = scrollY + deltaY

        // 检查是否是方向改变的情况
        val isDirectionChange = (scrollX < 0 && newScrollX > 0) || (scrollX > 0 && newScrollX < 0)
        // For example, scrollX -5 with deltaX 8 would give 3, which crosses zero, so the offset
        // stops at 0 instead of jumping to the other side.
        if (isDirectionChange) {
            // 方向改变时，将newScrollX设置为0
            newScrollX = 0
        }

        // 检查Y方向是否是方向改变的情况
        val isDirectionChangeY = (scrollY < 0 && newScrollY > 0) || (scrollY > 0 && newScrollY < 0)
        if (isDirectionChangeY) {
            // 方向改变时，将newScrollY设置为0
            newScrollY = 0
        }

        // The extent is the visible size. The content fits when the scroll range given by the
        // caller is no larger than that size on both axes.
        var canOpHorizontalScroll = computeHorizontalScrollExtent()
        var canOpVerticalScroll = computeVerticalScrollExtent()
        val contentFits = scrollRangeX <= canOpHorizontalScroll && scrollRangeY <= canOpVerticalScroll
        if (contentFits) {
            // 未溢出回弹：限制在 ±overScrollLimit 范围内
            newScrollX = newScrollX.coerceIn(-overScrollLimit, overScrollLimit)
            newScrollY = newScrollY.coerceIn(-overScrollLimit, overScrollLimit)
        }

        // This calls the superclass directly with clamped set to false, which bypasses this
        // class's onOverScrolled, so in this path the listener is notified only by the block
        // below.
        super.onOverScrolled(newScrollX, newScrollY, false, false)

        // 只在 scrollX 或 scrollY 非 0 时通知监听器，并区分边界 overScroll 与未溢出回弹
        if (newScrollX != 0 || newScrollY != 0) {
            val direction = when {
                newScrollX > 0 -> OverScrollDirection.LEFT
                newScrollX < 0 -> OverScrollDirection.RIGHT
                else -> OverScrollDirection.NONE
            }
            if (direction != OverScrollDirection.NONE) {
                val contentTag = if (contentFits) "未溢出回弹" else "溢出边界overScroll"
                Log.d(
                    "ChartOptionRV",
                    "overScrollBy: direction=$direction scrollX=$newScrollX scrollY=$newScrollY contentFits=$contentFits ($contentTag)"
                )
                onOverScrollDirectionListener?.invoke(direction, newScrollX, newScrollY, contentFits)
            }
        }

        // Reports no clamping to the caller, whatever caps were applied above.
        return false
    }

}
