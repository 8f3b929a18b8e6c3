/*
 * Handles a failed picture upload: logs the response code, message and trace id, records the
 * upload end time, and reports a generation failure with the response's error code.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.base.network.api.entity.UpLoads
import com.oplus.aipaint.common.utils.AppLogger

internal fun ChartGenerateManager.onUploadFailure(response: ApiResponse<UpLoads>) {
    AppLogger.logError(
        "ChartGenerateManager",
        "uploadPicture onFailure: ${response.code} ${response.message} ${response.traceId}"
    )
    dataTrack.endUploadTime = System.currentTimeMillis()
    generateFailed(errorCode = response.code)
}
