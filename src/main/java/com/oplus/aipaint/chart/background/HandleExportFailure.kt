/*
 * Handles a failed export call: a cancelled export only logs a warning; otherwise the failure is
 * reported to tracking, logged, and the given cancel status is sent.
 */
package com.oplus.aipaint.chart.background

import app.bridge.ExportStatus
import com.oplus.aipaint.base.datatrack.DataTrackReporter
import com.oplus.aipaint.base.network.api.entity.Export
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.common.utils.LogUtils2

/**
 * 处理导出图片失败
 */
internal fun ChartGenerateManager.handleExportFailure(
    filetype: String,
    startTime: Long,
    cancelExportResult: ExportStatus,
    response: ApiResponse<Export>
) {
    // Cancellation skips both tracking and the status update.
    if (isExportCancelled()) {
        LogUtils2.logWarn("ChartGenerateManager", "exportFileToApi fail cancel")
    } else {
        val requestId = imageInfoTrackParams?.requestId
        val subcategory = currentChartInfo?.subcategory
        // Duration is now minus startTime, e.g. a start at 1000 ms and a failure at 3500 ms
        // reports 2500.
        DataTrackReporter.reportExportFunction(
            requestId,
            subcategory,
            filetype,
            System.currentTimeMillis() - startTime,
            false,
            response.message
        )

        LogUtils2.logError("ChartGenerateManager", "exportFileToApi fail: ${response.message}")
        sendExportStatus(cancelExportResult)
    }
}
