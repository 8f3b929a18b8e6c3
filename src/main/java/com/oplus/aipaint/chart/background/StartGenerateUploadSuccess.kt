/*
 * Handles a successful picture upload: records the upload end time, stores the trace id as the
 * tracked input content, and keeps the returned object key, which may be null.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.response.UploadsResponse
import com.oplus.aipaint.common.utils.AppLogger

internal fun ChartGenerateManager.onUploadSuccess(response: UploadsResponse) {
    AppLogger.logDebug(
        "ChartGenerateManager",
        "uploadPicture onSuccess"
    )
    dataTrack.endUploadTime = System.currentTimeMillis()
    imageInfoTrackParams?.inputContent = response.traceId
    objectKey = response.data?.objectKey
}
