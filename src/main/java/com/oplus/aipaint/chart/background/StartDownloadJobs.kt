/*
 * Launches one concurrent download per remaining image, adds each Deferred to the shared
 * generateJob list under its lock, and returns them in input order; since coroutineScope waits for
 * its children, all of them are complete on return.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ImageItem
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 创建下载其余风格的下载任务
 */
internal suspend fun ChartGenerateManager.startDownloadJobs(
    otherImagesToDownload: List<ImageItem>,
    baseChartGeneratingInfo: ChartGeneratingInfo
): List<Deferred<ChartGeneratingInfo?>> = coroutineScope {
    // An empty list launches nothing and returns an empty list.
    if (otherImagesToDownload.isNotEmpty()) {
        val downloadJobs = ArrayList<Deferred<ChartGeneratingInfo?>>(otherImagesToDownload.size)
        otherImagesToDownload.forEach { item ->
            val downloadJob = async {
                downloadOtherImage(item, baseChartGeneratingInfo)
            }
            synchronized(generateJob) {
                generateJob.add(downloadJob)
            }
            downloadJobs.add(downloadJob)
        }
        downloadJobs
    } else {
        emptyList()
    }
}
