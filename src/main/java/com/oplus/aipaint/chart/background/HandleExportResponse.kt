/*
 * Reports a successful export and its elapsed time to tracking, then hands the file type, scene
 * and returned file URL to exportDoneEvent.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.datatrack.DataTrackReporter
import com.oplus.aipaint.base.network.api.response.ExportResponse

/**
 * 处理导出成功
 *
 * @param filetype 导出文件类型
 * @param startTime 导出开始时间
 * @param scene 导出场景
 * @param response API响应数据
 */
internal fun ChartGenerateManager.handleExportResponse(
    filetype: String,
    startTime: Long,
    scene: String,
    response: ExportResponse
) {
    val requestId = imageInfoTrackParams?.requestId
    val subcategory = currentChartInfo?.subcategory
    DataTrackReporter.reportExportFunction(
        requestId, subcategory, filetype, System.currentTimeMillis() - startTime, true
    )
    // The URL is null when the response carries no data.
    exportDoneEvent(filetype, scene, response.data?.fileUrl)
}
