/*
 * Models one stylization task parsed from JSON, with snake_case keys mapped to camelCase fields.
 * The three status helpers compare status against the companion constants.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StylizationTask(
    val id: String,
    val status: Int,
    @SerializedName("percentage_min")
    val percentageMin: Int,
    @SerializedName("percentage_max")
    val percentageMax: Int,
    @SerializedName("recommend_prompt")
    val recommendPrompts: List<String>?,
    val images: List<StylizationImageItem>? = null,
    @SerializedName("limit")
    val limit: Int?,
    @SerializedName("is_cache_data")
    val isCacheData: Boolean = false,
) {
    /**
     * These fields sit outside the constructor, so the data class's equals, hashCode, copy and
     * toString ignore them.
     */
    var traceId: String? = null
    var prompt: StylizationTaskPrompt? = null
    // 标记Thumbnail是否更新
    var isThumbnailUpdate: Boolean = false

    fun isReady(): Boolean = status == STATUS_READY

    fun isFault(): Boolean = status == STATUS_FAULT

    fun isPromptInvalid(): Boolean = status == STATUS_PROMPT_INVALID

    companion object {
        //生成成功
        const val STATUS_READY = 4
        //生成失败
        const val STATUS_FAULT = 5
        //文字不符合规则
        const val STATUS_PROMPT_INVALID = 6
    }
}
