/*
 * Holds a generate response until one second has passed since the request began, then passes it to
 * the failure handler on the main thread.
 */
package com.oplus.aipaint.stylization.manager

import android.os.SystemClock
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.response.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun StylizationGenerateManager.handleGenerateTaskResponse(
    response: ApiResponse<StylizationTask>,
    startTime: Long
) {
    // Wait until at least one second has passed since startTime
    val elapsedTime = SystemClock.elapsedRealtime() - startTime
    // E.g. 300 ms elapsed gives a 700 ms delay; 1000 ms or more skips it.
    if (elapsedTime < 1000) {
        delay(1000 - elapsedTime)
    }
    withContext(Dispatchers.Main) {
        handleGenerateTaskFailure(response)
    }
}
