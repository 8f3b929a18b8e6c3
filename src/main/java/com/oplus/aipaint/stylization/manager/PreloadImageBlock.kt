/*
 * Preloads the preview bitmaps of a stylization task's images in parallel and then, whatever the
 * outcome, tells the manager that preloading has finished. Each non-empty preview URL gets its own
 * async child in the caller's scope. All of them are awaited together. The final step runs on the
 * main thread and cannot be cancelled.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.common.utils.LogUtils2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal class PreloadImageBlock(
    private val task: StylizationTask,
    private val manager: StylizationGenerateManager
) {
    /**
     * Failures are logged and swallowed, including cancellation, so control always reaches the
     * finish step below.
     */
    suspend operator fun CoroutineScope.invoke() {
        val tasks = mutableListOf<Deferred<Any?>>()
        try {
            LogUtils2.logInfo(
                "StylizationGenerateManager",
                "preloadImage: ${task.images.isNullOrEmpty()}"
            )
            task.images?.forEach {
                try {
                    val previewUrl = it.imagePreviewUrl
                    // An empty preview URL skips only this image, and the remaining ones are still
                    // queued.
                    if (previewUrl.isEmpty()) {
                        LogUtils2.logWarn(
                            "StylizationGenerateManager",
                            "preloadImage: url is empty"
                        )
                        return@forEach
                    }
                    LogUtils2.logInfo("StylizationGenerateManager", "preloadImage: asyncJob start")
                    // A download error does not surface here; it surfaces at awaitAll, so the
                    // inner catch only covers queuing this job.
                    async { manager.preloadImageBitmap(previewUrl) }.let(tasks::add)
                } catch (ignore: Throwable) {
                    LogUtils2.logError(
                        "StylizationGenerateManager",
                        "preloadImage: asyncJob $ignore",
                    )
                }
            }
            tasks.awaitAll()
        } catch (ignore: Throwable) {
            // The second value printed is true when the failure was something other than a
            // cancellation.
            LogUtils2.logError(
                "StylizationGenerateManager",
                "preloadImage: $ignore,${ignore !is CancellationException}"
            )
        }
        // NonCancellable lets finishPreload run even when this coroutine was cancelled during the
        // awaits.
        withContext(NonCancellable) {
            PreloadImageMainBlock(manager, task).invoke()
        }
    }
}
