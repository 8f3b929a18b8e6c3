/*
 * Style settings of a chart read from snake_case JSON keys; every field is nullable and defaults
 * to null, so any missing key stays null.
 */
package com.oplus.aipaint.base.network.api.entity

import com.google.gson.annotations.SerializedName

data class ChartStyleOption(
    @SerializedName("bar_chart_type") val barChartType: String? = null,
    @SerializedName("layout") val layout: String? = null,
    @SerializedName("table_layout") val tableLayout: String? = null,
    @SerializedName("is_two_dimensional") val isTwoDimensional: Boolean? = null,
    @SerializedName("truncate_info") val truncateInfo: TruncateInfo? = null,
)
