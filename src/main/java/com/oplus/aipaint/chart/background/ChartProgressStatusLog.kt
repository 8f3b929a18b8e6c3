/*
 * Lazily builds a progress log line from the info's status and estimated finish time when invoked.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo

internal class ChartProgressStatusLog(
    private val info: ChartGeneratingInfo
) : () -> String {

    override fun invoke(): String =
        "queryChartGenerateProgress status: ${info.status}, estimatedTime: ${info.estimatedFinishTime}"
}
