/*
 * Makes every laid-out row as tall as the tallest one. After each layout pass, it raises the
 * minimum height of each shorter child to the tallest child's height. It then requests another
 * layout so that the larger minimum takes effect.
 */
package com.oplus.aipaint.stylization.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 模板列表：所有可见项与最高的一项等高
 */
class UniformHeightLinearLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        var maxHeight = 0
        // Only children attached right now are measured, so the target is the tallest visible row,
        // not the tallest item in the adapter.
        for (i in 0 until childCount) {
            maxHeight = maxOf(maxHeight, getChildAt(i)?.height ?: 0)
        }
        // The minimum height only grows, so a second layout pass finds nothing to change.
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            if (child.height < maxHeight && child.minimumHeight < maxHeight) {
                child.minimumHeight = maxHeight
                child.requestLayout()
            }
        }
    }
}
