/*
 * Sends a cancel request for a chart generation task by its id from the given coroutine scope, and
 * only logs the outcome; neither result changes any state.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.cancelChartGenerateTask
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope

internal suspend fun cancelChartTask(scope: CoroutineScope, info: ChartGeneratingInfo) {
    LogUtils2.logDebug("ChartGenerateManager", "cancelChartGenerateTask id: ${info.id}")
    scope.cancelChartGenerateTask(info.id, {
        LogUtils2.logDebug("ChartGenerateManager", "cancelChartGenerateTask:onSuccess")
    }, {
        // Code, message and trace id are logged together so a failed cancel can be traced.
        LogUtils2.logError("ChartGenerateManager", "cancelChartGenerateTask: ${it.code} ${it.message} ${it.traceId}")
    })
}
