package com.oplus.aipaint.base.network.api.request

import com.google.gson.annotations.SerializedName

/**
 * 展示图片请求体
 * @param objectKey 图片唯一标识
 * @param themeMode 主题模式
 */
data class ChartGenerateRequest(

    @SerializedName("object_key")
    val objectKey: String,

    @SerializedName("theme_mode")
    var themeMode: String
)
