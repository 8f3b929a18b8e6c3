/*
 * Resolves a ChartThemeStyle for one subcategory, applies it to that subcategory's entry in
 * chartItemMap, then fires the optional callback. A caller-supplied style short-circuits
 * everything. Otherwise the base is the entry's current style, or a theme default for themeMode
 * when no entry exists. Layout, table and truncation options are layered onto that base, then
 * light and dark image colours, before updateStyle pushes the result.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.entity.ChartStyleOption
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.network.api.entity.ImageStyleOptions
import com.oplus.aipaint.chart.repository.ChartStyleManager
import com.oplus.aipaint.common.utils.LogUtils2

internal suspend fun ChartGenerateManager.updateChartStyle(
    chartStyle: ChartThemeStyle?,
    subcategory: String,
    onUpdateComplete: (() -> Unit)?,
    themeMode: String,
    imageStyleOptions: ImageStyleOptions?,
    chartStyleOption: ChartStyleOption?,
) {
    // A supplied style wins outright, and options and image colours are ignored. The callback
    // still fires even when no entry exists for the subcategory.
    if (chartStyle != null) {
        // 如果提供了自定义样式，直接使用
        chartItemMap[subcategory]?.updateStyle(chartStyle)
        onUpdateComplete?.invoke()
        return
    }

    // 默认样式
    val template = chartItemMap[subcategory]
    // The theme default is used only when no entry is registered. The fields below are assigned on
    // this object before it goes to updateStyle.
    var style: ChartThemeStyle = template?.getCurrentStyle() ?: getChartTheme(ChartStyleManager.getChartTheme(subcategory), themeMode)

    // Empty values leave the base setting untouched; only non-empty overrides are applied.
    chartStyleOption?.layout?.isNotEmpty()?.takeIf { it }?.run {
        style.layout = chartStyleOption?.layout
    }

    chartStyleOption?.barChartType?.isNotEmpty()?.takeIf { it }?.run {
        style.barChartType = chartStyleOption?.barChartType
    }

    chartStyleOption?.tableLayout?.isNotEmpty()?.takeIf { it }?.run {
        style.tableLayout = chartStyleOption?.tableLayout
    }

    // Unlike the fields above, truncateInfo is applied whenever it is non-null, even if empty.
    chartStyleOption?.truncateInfo?.let {
        style.truncateInfo = chartStyleOption?.truncateInfo
    }

    // This flag is always overwritten, so missing options reset it to false.
    style.isTwoDimensional = chartStyleOption?.isTwoDimensional ?: false

    LogUtils2.logDebug("ChartGenerateManager", "updateChartStyle style: $style")

    // 设置图片样式
    LogUtils2.logDebug("ChartGenerateManager", "updateChartStyle imageStyleOptions: ${imageStyleOptions != null}")
    if (imageStyleOptions != null) {
        // The subcategory's default colours are passed with the requested ones, separately for
        // light and dark.
        val themDefault = ChartStyleManager.getChartTheme(subcategory)
        LogUtils2.logInfo("ChartGenerateManager", "updateChartStyle check ${imageStyleOptions.lightColors.isNullOrEmpty()} ${imageStyleOptions.darkColors.isNullOrEmpty()}")
        imageStyleOptions.lightColors?.run {
            style.lightColors = getImageStyleOptions(
                this,
                themDefault?.lightColors,
                "light"
            )
        }
        imageStyleOptions.darkColors?.run {
            style.darkColors = getImageStyleOptions(this, themDefault?.darkColors, "dark")
        }

        // A null handColorEnable counts as false.
        style.isSketch = imageStyleOptions.handColorEnable == true
    }

    // 更新并触发完成回调
    chartItemMap[subcategory]?.updateStyle(style)
    onUpdateComplete?.invoke()
}
