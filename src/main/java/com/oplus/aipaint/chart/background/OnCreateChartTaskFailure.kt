/*
 * Handles a failed chart-task creation: shows an error from the response code and limit, logs the
 * details, and ends generation tracking as failed with the current subcategory's style.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.toJson

/**
 * 处理图表任务创建失败
 *
 * @param response API响应数据
 */
internal fun ChartGenerateManager.onCreateChartTaskFailure(response: ApiResponse<ChartGeneratingInfo>) {
    showCreateError(
        errorCode = response.code,
        errorLimit = response.data?.limit ?: 0
    )
    LogUtils2.logError(
        "ChartGenerateManager",
        "createChartGenerateTask onFailure:" +
                "  ${response.code} ${response.data?.limit} ${response.message} ${response.traceId}"
    )
    ChartTrack.trackGenerateEnd(
        imageInfoTrackParams, false, "chart_create_task", response.message.toString(),
        regenerateJob[currentSubcategory()]?.currentStyle?.toJson(),
        currentSubcategory()
    )
}
