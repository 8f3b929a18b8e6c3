/*
 * Holds the arguments for downloading generating images. When run, it passes them, along with the
 * theme mode, to the manager's download method.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ImageItem
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse

internal class GeneratingImageDownloadTask(
    private val manager: ChartGenerateManager,
    private val generatingImg: ImageItem?,
    private val otherImagesToDownload: List<ImageItem>,
    private val info: ChartGeneratingInfo,
    private val response: ChartGeneratingResponse,
    private val themeMode: String,
) {
    suspend fun run() {
        // The update parameters carry the response's trace id and always set forceUpdate to true,
        // so this download path always forces an update.
        manager.downloadGeneratingImages(
            generatingImg,
            otherImagesToDownload,
            info,
            ChartGenerateManager.UpdateParams(response.traceId, forceUpdate = true),
            themeMode
        )
    }
}
