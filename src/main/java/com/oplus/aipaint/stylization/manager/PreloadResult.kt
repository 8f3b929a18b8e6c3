/*
 * Completes a preload: while generation is still active the task goes to the success handler;
 * otherwise it is dropped and the cancel state logged.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.common.utils.AppLogger

internal fun StylizationGenerateManager.finishPreload(
    task: StylizationTask
) {
    if (generating) {
        handlePreloadSuccess(task)
    } else {
        AppLogger.logError(
            "StylizationGenerateManager",
            "preloadImage: jobCancelled=${preloadImageJob?.isCancelled}, taskGenerating=${isTaskGenerating()}"
        )
    }
}
