/*
 * Builds the list of chart types a generated chart can switch to and posts it to templateLive.
 * Data subcategories offer bar, line and table, plus pie when the data is not two-dimensional or
 * the source is pie. Any of these missing from chartItemMap is generated with the source's current
 * style. Other subcategories list suggestCategory entries found in the template config that have a
 * localized name. NONE_DATA_TABLE offers nothing, and a list of one or zero entries is posted
 * empty.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.chart.entity.ChartSubcategory
import com.oplus.aipaint.chart.repository.ChartStyleManager
import com.oplus.aipaint.chart.ui.BarChartType
import com.oplus.aipaint.chart.ui.ChartType
import com.oplus.aipaint.chart.ui.LineChartType
import com.oplus.aipaint.chart.ui.PieChartType
import com.oplus.aipaint.chart.ui.TableChartType
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2

internal suspend fun ChartGenerateManager.updateConvertibleTemplates(chartInfo: ChartGeneratingInfo) {
    val allTemplateConfig = ChartStyleManager.getAllChartTemplate()
    // Defaulting to true means missing style options hide pie unless the source itself is pie.
    val twoDimensional = chartInfo.styleOptions?.isTwoDimensional ?: true
    val templateList = mutableListOf<ChartType>()
    LogUtils2.logDebug("ChartGenerateManager", "updateConvertibleTemplates subcategory: ${chartInfo.subcategory}")
    when (chartInfo.subcategory) {
        ChartSubcategory.NONE_DATA_TABLE.subType -> {
            LogUtils2.logDebug("ChartGenerateManager", "updateConvertibleTemplates NONE_DATA_TABLE ")
        }

        ChartSubcategory.DATA_TABLE.subType,
        ChartSubcategory.CHART_BAR.subType,
        ChartSubcategory.CHART_LINE.subType,
        ChartSubcategory.CHART_PIE.subType -> {
            // This is read before any sibling is generated, so each new variant inherits the
            // source's look. It is null if the source has no entry.
            val prevStyle = chartItemMap[chartInfo.subcategory]?.getCurrentStyle()
            val barSubCategory = BarChartType.subcategory
            templateList.add(BarChartType)
            // Variants already in the map are reused rather than regenerated. The source's own
            // type is listed too, so a bar source still adds BarChartType.
            if (chartItemMap[barSubCategory] == null) {
                generateChart(
                    chartInfo.copy(
                        subcategory = barSubCategory,
                    ),
                    prevStyle
                )
            }
            val lineSubCategory = LineChartType.subcategory
            templateList.add(LineChartType)
            if (chartItemMap[lineSubCategory] == null) {
                generateChart(chartInfo.copy(subcategory = lineSubCategory), prevStyle)
            }
            // Example: a two-dimensional bar source yields bar, line and table (3 entries). A pie
            // source yields bar, line, pie and table (4).
            if (!twoDimensional || chartInfo.subcategory == ChartSubcategory.CHART_PIE.subType) {
                val packSubCategory = PieChartType.subcategory
                templateList.add(PieChartType)
                if (chartItemMap[packSubCategory] == null) {
                    generateChart(chartInfo.copy(subcategory = packSubCategory), prevStyle)
                }
            }
            val dataTableCategory = TableChartType.subcategory
            templateList.add(TableChartType)
            if (chartItemMap[dataTableCategory] == null) {
                generateChart(chartInfo.copy(subcategory = dataTableCategory), prevStyle)
            }
        }

        else -> {
            LogUtils2.logDebug("ChartGenerateManager", "updateConvertibleTemplates suggestCategory: ${chartInfo.suggestCategory?.size}")
            // Suggestions missing from the config, or lacking a name for the current locale, are
            // skipped.
            chartInfo.suggestCategory?.forEach {
                allTemplateConfig[it]?.apply {
                    ChartStyleManager.getChartTemplateName(this.templateSubcategory, DeviceUtils.localeString)?.let { name ->
                        templateList.add(
                            ChartType(
                                templateSubcategory,
                                name,
                                -1,
                                templateImageUrl,
                                templateActiveImageUrl,
                            )
                        )
                    }
                }
            }
        }
    }
    LogUtils2.logDebug("ChartGenerateManager", "updateConvertibleTemplates templateList: ${templateList.size}")
    // Example: a single suggestion is cleared, so observers receive an empty list rather than only
    // the current type.
    if (templateList.size <= 1) { // 只有自己
        templateList.clear()
    }
    // postValue lets this suspend code publish from any thread; observers receive the latest list
    // on the main thread.
    templateLive.postValue(templateList)
}
