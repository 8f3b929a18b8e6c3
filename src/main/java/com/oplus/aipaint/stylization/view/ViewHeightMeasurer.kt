/*
 * Measures a view's natural height off-screen by forcing a width and an unbounded or capped
 * height, then reading measuredHeight. Both public methods return 0 for a null view. A given
 * availableWidth is used as is; otherwise the width comes from resolveWidth. Measuring overwrites
 * the view's measured size as a side effect.
 */
package com.oplus.aipaint.stylization.view

import android.view.View

/**
 * 辅助封装「测量视图真实高度」的逻辑。
 */
internal object ViewHeightMeasurer {

    /**
     * Width comes from the first positive source: the laid-out width, then a fixed layout width,
     * then the parent's width, and finally the screen width. This gives views that have not been
     * laid out a usable width.
     */
    private fun resolveWidth(view: View): Int = when {
        view.width > 0 -> view.width
        (view.layoutParams?.width ?: 0) > 0 -> view.layoutParams?.width ?: 0
        ((view.parent as? View)?.width ?: 0) > 0 -> (view.parent as View).width
        else -> view.context.resources.displayMetrics.widthPixels
    }

    /**
     * 对指定视图执行一次测量，返回真实高度（视图为空时返回 0）。
     */
    fun measureHeight(view: View?, availableWidth: Int? = null): Int {
        if (view == null) return 0
        val width = availableWidth ?: resolveWidth(view)
        // A positive width is forced with EXACTLY. A width that is not positive, such as an
        // availableWidth of 0, falls back to AT_MOST.
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(width, if (width > 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST)
        // UNSPECIFIED lets the view report its full content height.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)
        return view.measuredHeight
    }

    /**
     * Like measureHeight, but the height may not exceed maxHeight.
     */
    fun measureHeightAtMost(view: View?, maxHeight: Int): Int {
        if (view == null) return 0
        val width = resolveWidth(view)
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(width, if (width > 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST)
        // AT_MOST caps the result: content needing 800 with a maxHeight of 500 usually measures
        // 500, depending on the view's own onMeasure.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        view.measure(widthSpec, heightSpec)
        return view.measuredHeight
    }
}
