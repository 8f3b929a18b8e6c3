package com.oplus.aiunit.open.aigcmark.media.params

/**
 * Data class to represent a successful AI-generated content check.
 *
 * @param sceneId The identifier for the scene.
 * @param sessionId The identifier for the detection session.
 * @param checkLabels A map containing the results for each check type.
 * @param checkLabel The final, consolidated check label for the content.
 * @param aigcMetaInfo The AIGC meta information, if successfully parsed.
 */
data class MediaCheckSuccResult(
    val sceneId: String,
    val sessionId: String,
    val checkLabels: Map<MediaCheckType, MediaCheckLabel>,
    val checkLabel: MediaCheckLabel,
    val aigcMetaInfo: MediaAIGCMetaInfo?
)
