package com.oplus.aiunit.open.aigcmark.media.params

/**
 * Data class to represent a failed AI-generated content check.
 *
 * @param sceneId The identifier for the scene.
 * @param sessionId The identifier for the detection session.
 * @param errCode The error code for the failure.
 * @param errMsg The error message, if any.
 */
data class MediaCheckFailResult(
    val sceneId: String,
    val sessionId: String,
    val errCode: Int,
    val errMsg: String?
)
