/*
 * Groups scene and session ids with an error code and a nullable message.
 */
package com.oplus.aiunit.open.aigcmark.media.params

data class MediaMarkFailResult(
    val sceneId: String,
    val sessionId: String,
    val errCode: Int,
    val errMsg: String?
)
