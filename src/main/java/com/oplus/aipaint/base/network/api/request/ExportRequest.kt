/*
 * Request body for an export, written by Gson under snake_case keys; style options and metadata
 * are typed Any, so any value Gson can serialize fits.
 */
package com.oplus.aipaint.base.network.api.request

import com.google.gson.annotations.SerializedName

/**
 * Only templateId has a default, so callers may omit it.
 */
data class ExportRequest(
    @SerializedName("file_type")
    val fileType: String,

    @SerializedName("subcategory")
    val subcategory: String?,

    @SerializedName("style_options")
    val styleOptions: Any?,

    @SerializedName("metadata")
    val metadata: Any?,

    @SerializedName("template_id")
    val templateId: Int? = null
) {
    /**
     * Parameter key names plus the doughnut value for a pie chart type, shared as compile-time
     * constants.
     */
    companion object {
        const val PARAMS_BG_COLORS = "bg_colors"
        const val PARAMS_HAND_COLOR_ENABLE = "hand_color_enable"
        const val PARAMS_PIE_CHART_TYPE = "pie_chart_type"
        const val PARAMS_BAR_CHART_TYPE = "bar_chart_type"
        const val PARAMS_DARK_COLORS = "dark_colors"
        const val PARAMS_LIGHT_COLORS = "light_colors"

        const val VALUES_PIE_CHART_TYPE = "doughnut"
    }
}
