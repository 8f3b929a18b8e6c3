package com.oplus.aiunit.open.aigcmark.text.params

/**
 * aigc标识失败结果
 *
 */
data class TextMarkFailResult(

    /**
     * 场景id
     */
    val sceneId: String,

    /**
     * 会话id
     */
    val sessionId: String,
    /**
     * 错误码
     */
    val errCode: Int,

    /**
     * 错误信息
     */
    val errMsg: String?
)
