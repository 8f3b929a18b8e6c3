/*
 * Waits two seconds, then handles the error. A retryable error posts true to the sell-mode live
 * data. Any other error clears the retry state and cache during a Retry, then hides the loading
 * page.
 */
package com.oplus.aipaint.chart.background

import kotlinx.coroutines.delay
import app.bridge.ChartError
import app.bridge.ChartGenerateType

internal suspend fun ChartGenerateManager.showErrorRoutine(error: ChartError) {
    delay(2000)
    if (error.isRetryable()) {
        getSellModeLive().postValue(true)
    } else {
        if (retryType is ChartGenerateType.Retry) {
            resetRetryState()
            clearRetryCache()
        }
        hideGenerateLoadingPage()
    }
}
