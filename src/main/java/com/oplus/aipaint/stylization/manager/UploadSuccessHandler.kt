/*
 * Stores the upload data on the manager and starts generation with its object key while a task is
 * still generating.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.response.UploadsResponse
import com.oplus.aipaint.common.utils.AppLogger

internal class UploadSuccessHandler(
    private val manager: StylizationGenerateManager
) {
    suspend operator fun invoke(response: UploadsResponse) {
        // 上传图片成功
        manager.uploadInfo = response.data
        val isAtStart = manager.isTaskGenerating()
        AppLogger.logDebug("StylizationGenerateManager", "uploadImage:onSuccess:${isAtStart}")
        // Otherwise the data stays stored, but no task starts.
        if (isAtStart) {
            val upLoads = manager.uploadInfo
            manager.generateTask(upLoads?.objectKey)
        }
    }
}
