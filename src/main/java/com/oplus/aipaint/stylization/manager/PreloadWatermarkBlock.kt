/*
 * After a fixed wait, downloads the full-size image of each task entry in parallel through
 * WatermarkImageDownloadJob, which also saves each bitmap. Every error is logged and dropped.
 * Unlike the preview preload, this block has no finishing callback.
 */
package com.oplus.aipaint.stylization.manager

import android.graphics.Bitmap
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay

internal class PreloadWatermarkBlock(
    private val task: StylizationTask,
    private val manager: StylizationGenerateManager,
) {
    suspend operator fun CoroutineScope.invoke() {
        val tasks = mutableListOf<Deferred<Bitmap?>>()
        try {
            @Suppress("MagicNumber")
            delay(6000)
            LogUtils2.logInfo(
                "StylizationGenerateManager",
                "preloadWatermarkImage: ${task.images.isNullOrEmpty()}"
            )
            task.images?.forEach {
                try {
                    val url = it.imageUrl
                    // This check uses imageUrl, not the preview URL, so an entry can be preloaded
                    // as a preview yet skipped here.
                    if (url.isEmpty()) {
                        LogUtils2.logWarn(
                            "StylizationGenerateManager",
                            "preloadWatermarkImage: imageUrl is empty"
                        )
                        return@forEach
                    }
                    async {
                        WatermarkImageDownloadJob(manager, url).invoke()
                    }.let(tasks::add)
                } catch (ignore: Throwable) {
                    LogUtils2.logError(
                        "StylizationGenerateManager",
                        "preloadWatermarkImage: asyncJob $ignore",
                    )
                }
            }
            // awaitAll throws on the first failed download, so the success line below is logged
            // only when every job completed.
            tasks.awaitAll()
            LogUtils2.logInfo("StylizationGenerateManager", "preloadWatermarkImage: onSuccess")
        } catch (ignore: Throwable) {
            // This also catches that first download failure, so the caller never sees it.
            LogUtils2.logError(
                "StylizationGenerateManager",
                "preloadWatermarkImage: deferred $ignore"
            )
        }
    }
}
