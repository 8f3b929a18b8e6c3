/*
 * Sends a failed regeneration response to the manager's error handling, records an unsuccessful
 * generation-end tracking event and logs the failure with its trace id.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.common.utils.toJson3

/**
 * Handles failure of chart regeneration.
 */
internal fun ChartGenerateManager.onRegenerateFailure(response: ApiResponse<ChartGeneratingInfo>) {
    // The second argument is true only for code 50009; a missing data object or limit passes 0.
    onError(response.code, response.code == 50009, response.data?.limit ?: 0)
    ChartTrack.trackGenerateEnd(
        imageInfoTrackParams,
        false,
        "chart_regenerate_task",
        response.message,
        regenerateJob[currentSubcategory()]?.getCurrentStyle()?.toJson3(),
        currentSubcategory()
    )
    LogUtils.logError(
        "ChartGenerateManager",
        "regenerateChart onFailure: ${response.code} ${response.data?.limit ?: 0} ${response.message}, traceId: ${response.traceId}"
    )
}
