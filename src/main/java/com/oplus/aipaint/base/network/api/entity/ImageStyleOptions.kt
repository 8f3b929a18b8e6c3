/*
 * Holds optional chart and color styling for an image, read from snake_case JSON keys.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and pieChartType stays
 * doughnut when the key is absent.
 */
@Keep
data class ImageStyleOptions(
    @SerializedName("light_colors")
    val lightColors: List<String>? = null,
    @SerializedName("dark_colors")
    val darkColors: List<String>? = null,
    @SerializedName("hand_color_enable")
    val handColorEnable: Boolean? = null,
    @SerializedName("bar_chart_type")
    val barchartType: String? = null,
    @SerializedName("pie_chart_type")
    val pieChartType: String = "doughnut",
    @SerializedName("bg_colors")
    val bgColors: List<String>? = null,
)
