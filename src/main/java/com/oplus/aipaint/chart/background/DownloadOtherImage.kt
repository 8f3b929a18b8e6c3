/*
 * Downloads one extra style image, stores its local URI on the item, and returns a copy of the
 * base chart info that holds only that item and its subcategory; a thrown exception is logged and
 * becomes null.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ImageItem
import com.oplus.aipaint.common.utils.LogUtils2

/**
 * 下载其他图片的协程
 * 下载成功后更新图表信息并返回，失败则记录错误日志
 */
internal suspend fun ChartGenerateManager.downloadOtherImage(
    item: ImageItem,
    baseChartGeneratingInfo: ChartGeneratingInfo
): ChartGeneratingInfo? {
    return runCatching {
        // A null URI also gives null, but with no log.
        downloadImage(item.imageUrl)?.let { uri ->
            item.localImageUri = uri.toString()
            baseChartGeneratingInfo.copy(
                subcategory = item.subcategory,
                imageList = mutableListOf(item)
            )
        }
    }.getOrElse {
        LogUtils2.logError(
            "ChartGenerateManager", "createDownloadJobs download other image failed: " +
                    "${item.subcategory}, ${it.message}"
        )
        null
    }
}
