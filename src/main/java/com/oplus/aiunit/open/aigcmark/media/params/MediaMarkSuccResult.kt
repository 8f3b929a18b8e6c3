/*
 * Successful marking outcome: identifiers, overall code, per-type detail codes, optional metadata.
 */
package com.oplus.aiunit.open.aigcmark.media.params

data class MediaMarkSuccResult(
    val sceneId: String,
    val sessionId: String,
    val markResult:Int,
    val markDetail:Map<MediaMarkType, Int>,
    val aigcMetaInfo : MediaAIGCMetaInfo?
)
