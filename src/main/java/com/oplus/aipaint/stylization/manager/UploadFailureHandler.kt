/*
 * Handles a failed image upload: it logs the code and message, resets the manager on the main
 * scope, and reports a failed generation tagged uploadImage.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.entity.UpLoads
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.common.utils.AppLogger
import com.oplus.aipaint.common.utils.CoroutineScopes
import kotlinx.coroutines.launch

internal class UploadFailureHandler(
    private val manager: StylizationGenerateManager
) {

    suspend operator fun invoke(response: ApiResponse<UpLoads>) {
        AppLogger.logError(
            "StylizationGenerateManager",
            "uploadImage:onFailure ${response.code},${response.message}"
        )
        val scope = CoroutineScopes.instance.getMainScope()
        // The reset is launched rather than awaited, so the track report below may run before it.
        scope.launch {
            manager.resetWhenTaskInterrupted(response.code)
        }
        manager.reportGenerateTrack("", "", false, "uploadImage", "${response.code}")
    }
}
