/*
 * Handles a failed generate request by logging the response code and quota limit, resetting
 * interrupted-task state, then reporting a failed track event.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.common.utils.AppLogger

internal fun StylizationGenerateManager.handleGenerateTaskFailure(
    response: ApiResponse<StylizationTask>
) {
    AppLogger.logError(
        "StylizationGenerateManager",
        "generateStylizationImage:onFailure ${response.code}, ${response.data?.limit}"
    )
    // A missing data body or limit is passed on as 0.
    resetWhenTaskInterrupted(response.code, response.data?.limit ?: 0)
    reportGenerateTrack("", response.traceId ?: "", false, "generateTask", response.code.toString())
}
