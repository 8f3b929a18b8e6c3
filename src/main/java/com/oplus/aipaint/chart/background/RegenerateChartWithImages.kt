package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.network.api.entity.ImageItem
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse

/**
 * 加载其它组图
 */
suspend fun ChartGenerateManager.regenerateChartWithImages(
    generatingImg: ImageItem?, otherImagesToDownload: List<ImageItem>, chartInfo: ChartGeneratingInfo,
    res: ChartGeneratingResponse, style: ChartThemeStyle
) {
    // 单张图、多张图使用相同的更新逻辑
    regenerateImage(
        generatingImg,
        otherImagesToDownload,
        chartInfo,
        ChartGenerateManager.UpdateParams(res.traceId, style, false)
    )
}
