/*
 * Handles a successful chart creation response: it stores the task's deletion time and info on the
 * manager, and adds the task and request ids to the tracking params. It then closes the creation
 * tracking span, opens a new one and starts polling progress for the task.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.toJson3

internal fun handleCreateChartResponse(
    manager: ChartGenerateManager,
    themeMode: String,
    response: ChartGeneratingResponse
) {
    LogUtils2.logDebug("ChartGenerateManager", "createChartGenerateTask onSuccess:${response.data?.id} ${response.traceId}")
    LogUtils2.logDebug("ChartGenerateManager", "createChartGenerateTask isCacheData:${response.data?.isCacheData}")
    // deleteAt arrives in seconds and is stored in milliseconds, so 5 becomes 5000.
    response.data?.deleteAt?.let { manager.setDeleteAt(it * 1000) }
    manager.setCurrentChartInfo(response.data)
    response.data?.id?.let {
        manager.imageInfoTrackParams?.taskId = it
    }
    response.traceId?.let {
        manager.imageInfoTrackParams?.requestId = it
    }
    // Ending one span and beginning another with the same style and chart type makes the polling
    // phase a separately tracked span, and the ids set above go into both.
    ChartTrack.trackGenerateEnd(
        manager.imageInfoTrackParams,
        true,
        chartStyle = manager.subcategoryCacheMap[manager.currentSubcategoryKey()]?.currentStyle?.toJson3(),
        chartType = manager.currentSubcategoryKey()
    )
    ChartTrack.trackGenerateBegin(
        manager.imageInfoTrackParams,
        manager.subcategoryCacheMap[manager.currentSubcategoryKey()]?.currentStyle?.toJson3(),
        manager.currentSubcategoryKey()
    )
    manager.pollChartProgress(response.data?.id, themeMode = themeMode)
}
