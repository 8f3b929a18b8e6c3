/*
 * Handles a selection in the chart color options. It copies the option's light and dark colors
 * into the shared style, refreshes the preview by the web or drawable path, and stores the style
 * for the theme's subcategory. Afterwards it scrolls the chosen option fully into view.
 */
package com.oplus.aipaint.chart

import androidx.recyclerview.widget.COUILinearLayoutManager
import app.chart.color.ChartColorOptionsAdapter
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.network.api.entity.ChartTheme
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.chart.widget.ColorOptionView
import kotlin.ranges.coerceAtLeast

/**
 * 颜色选项选择回调
 */
class ColorSelectListener(
    private val style: ChartThemeStyle,
    private val fragment: ChartStyleEditFragment,
    private val theme: ChartTheme,
) : ChartColorOptionsAdapter.OnOptionSelectedListener {

    override fun onOptionSelected(position: Int, item: ChartThemeItem) {
        style.lightColors = item.getLightColors()
        style.darkColors = item.getDarkColors()
        // 更新数据之后再刷新预览图
        style.updateColorMode()
        if (fragment.isUseWebPreview()) {
            fragment.getStyleEditViewModelOf().updateStyleEditData(style)
        } else {
            fragment.getStyleEditViewModelOf().loadPreviewDrawable(theme, style)
        }
        fragment.getChartViewModelOf().applySubcategoryStyle(theme.subcategory, style)
        // Posting defers the scroll until this handler has returned and the recycler has handled
        // the change.
        fragment.getOptionColorRecycler().post {
            scrollOptionIntoView(fragment, position)
        }
    }

    /**
     * 选择颜色选项之后将选项滚动到可视区域
     */
    private fun scrollOptionIntoView(
        fragment: ChartStyleEditFragment,
        position: Int
    ) {
        val recycler = fragment.getOptionColorRecycler()
        val layoutManager = (recycler.layoutManager as? COUILinearLayoutManager) ?: return
        val first = layoutManager.findFirstCompletelyVisibleItemPosition()
        val last = layoutManager.findLastCompletelyVisibleItemPosition()
        // An option that is already fully visible needs no scroll.
        if (position in first..last) {
            // 在可视区域内不进行滑动
            return
        }
        val before = first > position
        val containerWidth = fragment.getOptionColorRecycler().width
        val context = fragment.requireContext()
        // Uses the laid-out view's width when the item is attached; otherwise it estimates the
        // default option width plus dp_15 of padding on each side.
        val itemWidth =
            layoutManager.findViewByPosition(position)?.width
                ?: ColorOptionView.calculateDefaultWidth(context = context)
                .plus(context.resources.getDimensionPixelSize(R.dimen.dp_15) * 2)
        val margin = context.resources.getDimension(R.dimen.dp_2).toInt()
        // An option past the left edge is aligned to the start, with a margin only for the first
        // item. An option past the right edge is placed so it ends one margin short of the
        // container's end. For example, a width of 1000, an item of 120 and a margin of 4 give an
        // offset of 876. The coerceAtLeast(0) call keeps an over-wide item from producing a
        // negative offset.
        if (before) {
            layoutManager.scrollToPositionWithOffset(position, if (position == 0) margin else 0)
        } else {
            val offset = (containerWidth - itemWidth - margin).coerceAtLeast(0)
            layoutManager.scrollToPositionWithOffset(position, offset)
        }
    }
}
