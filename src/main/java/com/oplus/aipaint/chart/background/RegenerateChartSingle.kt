package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.network.api.entity.ImageItem
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse

/**
 * 重新生成完成后更新当前结果图，无其它组图
 */
suspend fun ChartGenerateManager.regenerateChartSingle(
    generatingImg: ImageItem?, chartInfo: ChartGeneratingInfo, res: ChartGeneratingResponse, style: ChartThemeStyle
) {
    // 单张图、多张图使用相同的更新逻辑
    regenerateImage(
        generatingImg,
        emptyList(),
        chartInfo,
        ChartGenerateManager.UpdateParams(res.traceId, style, false)
    )
}
