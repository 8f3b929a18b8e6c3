/*
 * Lazily builds a progress log line from the manager's editingChartStyle and aigcMarkJob values
 * when invoked.
 */
package com.oplus.aipaint.chart.background

internal class GeneratingSubcategoryLog(
    private val manager: ChartGenerateManager
) : () -> String {

    override fun invoke(): String =
        "queryChartGenerateProgress generatingSubcategory: ${manager.editingChartStyle}, generatingCategory: ${manager.aigcMarkJob}"
}
