/*
 * Open base class that describes a chart type by subcategory, display name, icon resource and
 * optional icon URLs.
 */
package com.oplus.aipaint.chart.ui

open class ChartType(
    val subcategory: String,
    open val name: String,
    val iconId: Int,
    val iconUrl: String? = null,
    private val iconActiveUrl: String? = null
)
