/*
 * Holds a chart theme read from JSON through Gson, with snake_case keys only on the annotated
 * fields, and resolves its light or dark palette and its background from colorMode.
 * updateColorMode copies the chosen ThemeColors into colors, isSingleColor and previewColors, then
 * refreshes bgColor, while getBackgroundColor refreshes only isDarkColor and bgColor. equals and
 * hashCode look at layout, chart type, drawing flags, mode and both palettes, so styles differing
 * only in colors, background, truncation, theme options or preview colors count as equal. Set
 * colorMode before calling either method, since both overwrite isDarkColor from it.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.oplus.aipaint.common.utils.LogUtils2

@Keep
data class ChartThemeStyle(
    var layout: String?,
    var tableLayout: String?,
    @SerializedName("bar_chart_type")
    var barChartType: String?,
    var isSketch: Boolean,
    var isFillColor: Boolean,
    var colorMode: Int,
    var isDarkColor: Boolean,
    var colors: List<String>,
    var lightColors: ThemeColors?,
    var darkColors: ThemeColors?,
    var isTwoDimensional: Boolean,
    var isSingleColor: Boolean,
    var bgColor: String?,
    // 截断配置
    @SerializedName("truncate_info")
    var truncateInfo: TruncateInfo?,
    // 浅色模式主题配置
    @SerializedName("light_options")
    var lightThemeOptions: ThemeOptions?,
    // 深色模式主题配置
    @SerializedName("dark_options")
    var darkThemeOptions: ThemeOptions?,
    var previewColors: List<String>?,
) {

    companion object {
        const val TAG = "ChartThemeStyle"

        // 竖向布局
        const val LAYOUT_VERTICAL = "vertical"

        // 横向布局
        const val LAYOUT_HORIZONTAL = "horizontal"

        // 浅色模式
        const val COLOR_MODE_LIGHT = 0

        // 深色模式
        const val COLOR_MODE_DARK = 1

        // 分组条形图/柱状图
        const val BAR_CHART_TYPE_GROUP = "group"

        // 累积条形图/柱状图
        const val BAR_CHART_TYPE_STACK = "stack"

        // 归一化的累积条形图/柱状图
        const val BAR_CHART_TYPE_STACK_FULL = "stack-full"

        // 默认浅色背景
        const val DEFAULT_LIGHT_BG_COLOR = "#FFFFFF"

        // 默认深色背景
        const val DEFAULT_DARK_BG_COLOR = "#1E1E1E"

        // 思维导图 方向布局(左/右)
        const val MIND_MAP_LAYOUT_HORIZONTAL = "horizontal"

        // 思维导图 方向布局(上/下)
        const val MIND_MAP_LAYOUT_VERTICAL = "vertical"

        // 思维导图 方向布局(双向)
        const val MIND_MAP_LAYOUT_BOTH_SIDE = "center"

        // 思维导图 方向布局(鱼骨图)
        const val MIND_MAP_LAYOUT_FISH_BONE = "fishbone"
    }

    /**
     * 仅比较布局、图表类型、绘制方式、颜色模式及浅色/深色配色
     */
    override fun equals(other: Any?): Boolean {
        // Fields left out of this chain, such as bgColor or truncateInfo, can differ without
        // breaking equality, and any field added here must also be added to hashCode.
        var isEquals = other is ChartThemeStyle &&
                layout == other.layout &&
                tableLayout == other.tableLayout &&
                barChartType == other.barChartType &&
                isSketch == other.isSketch &&
                isFillColor == other.isFillColor &&
                colorMode == other.colorMode &&
                isDarkColor == other.isDarkColor &&
                lightColors == other.lightColors &&
                darkColors == other.darkColors
        return isEquals
    }

    override fun hashCode(): Int {
        // Uses the same nine fields as equals; hashCode on a null String? yields 0, so a null
        // layout adds 0 instead of throwing.
        var result = layout.hashCode()
        result = 31 * result + tableLayout.hashCode()
        result = 31 * result + barChartType.hashCode()
        result = 31 * result + isSketch.hashCode()
        result = 31 * result + isFillColor.hashCode()
        result = 31 * result + colorMode.hashCode()
        result = 31 * result + isDarkColor.hashCode()
        result = 31 * result + (lightColors?.hashCode() ?: 0)
        result = 31 * result + (darkColors?.hashCode() ?: 0)
        return result
    }

    fun updateColorMode() {
        // isDarkColor is derived from colorMode here, so a value set directly is replaced; mode 1
        // selects darkColors and any other value selects lightColors.
        isDarkColor = colorMode == COLOR_MODE_DARK
        val colorConfig = if (isDarkColor) {
            darkColors
        } else {
            lightColors
        }
        // If the chosen palette is null, colors, isSingleColor and previewColors keep their
        // earlier values, yet the background below is still refreshed.
        colorConfig?.let {
            this.isSingleColor = it.singleColor
            this.colors = it.colors
            // A null or empty preview list falls back to the colors just copied.
            this.previewColors = it.previewColors?.takeIf { v -> v.isNotEmpty() } ?: this.colors
        }
        updateBackgroundColor()
    }

    fun getBackgroundColor(): String {
        // Recomputes mode and background on every call but leaves colors untouched.
        isDarkColor = colorMode == COLOR_MODE_DARK
        updateBackgroundColor()
        LogUtils2.logDebug(TAG, "getBackgroundColor $bgColor")
        return bgColor ?: if (isDarkColor) DEFAULT_DARK_BG_COLOR else DEFAULT_LIGHT_BG_COLOR
    }

    private fun updateBackgroundColor() {
        val themeOptions = if (isDarkColor) darkThemeOptions else lightThemeOptions
        // Takes the first bgColor entry; null options, a null or empty list, or an empty first
        // string give the default, so dark mode with no darkThemeOptions yields #1E1E1E.
        bgColor = themeOptions?.let {
            it.bgColor?.firstOrNull()?.ifEmpty { null }
        } ?: if (isDarkColor) {
            DEFAULT_DARK_BG_COLOR
        } else {
            DEFAULT_LIGHT_BG_COLOR
        }
    }
}
