/*
 * Holds a chart's ids, category and subcategory strings, optional image and metadata, and styles;
 * styles and preview stay mutable after construction.
 */
package com.oplus.aipaint.chart.entity

import androidx.annotation.Keep
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle

@Keep
data class ChartH5Data(
    val sessionId: String,
    val requestId: String,
    val category: String,
    val subcategory: String,
    val imageUrl: String?,
    val metadata: Any?, //具体的数据
    val adjust: Int,
    var styles: ChartThemeStyle?,
    var preview: Int = 0

) {
    /**
     * True only when adjust equals 1; 0 or any other value is not edit state.
     */
    fun isEditState() = adjust == ADJUST_DATA_EDIT

    companion object {
        const val ADJUST_DEFAULT = 0
        const val ADJUST_DATA_EDIT = 1
    }
}
