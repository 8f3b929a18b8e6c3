/*
 * Reports whether a HorizontalScrollView is at its left or right edge. The constructor installs a
 * scroll-change listener, and each scroll compares the offset and viewport width against the first
 * child's width before calling the callback given to setScrollEdgeListener. Scrolls that happen
 * before a callback is set are not reported.
 */
package com.oplus.aipaint.stylization.view

import android.widget.HorizontalScrollView

/**
 * 辅助监听 HorizontalScrollView 的左右边界状态。
 */
internal class ScrollEdgeListener(private val scrollView: HorizontalScrollView?) {

    private var scrollEdgeListener: ((isAtStart: Boolean, isAtEnd: Boolean) -> Unit)? = null

    init {
        attachScrollListener()
    }

    private fun notifyScrollEdges(scrollX: Int) {
        // Without a first child there is no content width, so nothing is reported.
        val child = scrollView?.getChildAt(0) ?: return
        val scrollWidth = scrollView.width
        val contentWidth = child.width
        // A 2 px slack absorbs rounding. With a 300 px viewport and 1000 px of content, scrollX
        // 698 already counts as the end, since 998 ≥ 998.
        val isAtStart = scrollX <= 2
        val isAtEnd = scrollX + scrollWidth >= contentWidth - 2
        scrollEdgeListener?.invoke(isAtStart, isAtEnd)
    }

    private fun attachScrollListener() {
        scrollView?.setOnScrollChangeListener { _, scrollX, _, _, _ ->
            notifyScrollEdges(scrollX)
        }
    }

    fun setScrollEdgeListener(listener: (Boolean, Boolean) -> Unit) {
        scrollEdgeListener = listener
    }
}
