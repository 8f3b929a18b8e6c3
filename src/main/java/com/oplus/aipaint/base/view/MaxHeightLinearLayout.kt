package com.oplus.aipaint.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * LinearLayout whose measured height never exceeds the max height set on it (0 = no limit).
 */
open class MaxHeightLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var maxHeightPx = 0

    fun setMaxHeight(maxHeight: Int) {
        if (maxHeightPx != maxHeight) {
            maxHeightPx = maxHeight
            requestLayout()
        }
    }

    fun getMaxHeight(): Int = maxHeightPx

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (maxHeightPx > 0) {
            val size = View.MeasureSpec.getSize(heightMeasureSpec)
            val mode = View.MeasureSpec.getMode(heightMeasureSpec)
            heightSpec = if (mode == View.MeasureSpec.UNSPECIFIED) {
                View.MeasureSpec.makeMeasureSpec(maxHeightPx, View.MeasureSpec.AT_MOST)
            } else {
                View.MeasureSpec.makeMeasureSpec(minOf(size, maxHeightPx), mode)
            }
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
