/*
 * Handles a failed template fetch by logging the response code and message, then passing the code
 * to the manager so it can show an error toast.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.entity.StylizationTemplate
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.common.utils.LogUtils2

internal suspend fun fetchTemplatesOnFailure(
    response: ApiResponse<StylizationTemplate>,
    manager: StylizationGenerateManager
) {
    LogUtils2.logError(
        "StylizationGenerateManager",
        "fetchStylizationTemplatesFromServer failure:" +
                response.code + "," + response.message
    )
    manager.showErrorToast(response.code)
}
