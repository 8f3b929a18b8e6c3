package com.oplus.aipaint.base.network.api.response

import androidx.annotation.Keep

import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo

/**
 * 风格图片生成结果 响应数据类
 */
@Keep
class ChartGeneratingResponse : ApiResponse<ChartGeneratingInfo>()
