/*
 * Click callback bound to one chart type: when the item becomes checked it selects that category
 * in the view model, and unchecking is ignored.
 */
package com.oplus.aipaint.chart

import com.oplus.aipaint.chart.ui.ChartType

internal class ChartFragmentItemClickCallback(
    private val fragment: ChartFragment,
    private val category: ChartType,
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            fragment.chartViewModel.selectCategory(category)
        }
    }
}
