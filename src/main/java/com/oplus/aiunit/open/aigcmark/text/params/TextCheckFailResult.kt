/*
 * Carries a failed text check's scene, session, error code and optional message.
 */
package com.oplus.aiunit.open.aigcmark.text.params

data class TextCheckFailResult(
    val sceneId: String,
    val sessionId: String,
    val errCode: Int,
    val errMsg: String?
)
