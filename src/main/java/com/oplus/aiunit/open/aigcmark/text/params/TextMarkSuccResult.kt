package com.oplus.aiunit.open.aigcmark.text.params

/**
 * aigc标识成功结果
 *
 */
data class TextMarkSuccResult(

    /**
     * 场景id
     */
    val sceneId: String,

    /**
     * 会话id
     */
    val sessionId: String,

    /**
     * 标识结果
     */
    val markResult: Int,

    /**
     * 标识结果
     */
    val markDetail: Map<TextMarkType, Int>,

    /**
     * 打标信息
     */
    val aigcMetaInfo: TextAIGCMetaInfo?
)
