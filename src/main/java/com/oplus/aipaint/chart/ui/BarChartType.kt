/*
 * Bar chart type: it pairs the bar subcategory and the ic_bar icon with a name read from a string
 * resource.
 */
package com.oplus.aipaint.chart.ui

import com.oplus.aipaint.base.R
import com.oplus.aipaint.chart.R.drawable
import com.oplus.aipaint.chart.entity.ChartSubcategory
import com.oplus.aipaint.common.utils.AppContextHolder

object BarChartType : ChartType(
    ChartSubcategory.CHART_BAR.subType,
    "",
    drawable.ic_bar
) {
    /**
     * Looked up on every read, so the empty name passed to the constructor is never returned.
     */
    override val name: String
        get() = AppContextHolder.getStringById(
            R.string.chart_type_bar
        )
}
