package com.oplus.aiunit.open.aigcmark.text.params

/**
 * 文本检测成功结果
 *
 * @param sceneId 场景id
 * @param sessionId 文本检测任务id
 * @param checkLabels 各检测项检测结果
 * @param checkLabel 最终判定结果
 * @param aigcMetaInfo 元数据信息
 */
data class TextCheckSuccResult(
    val sceneId: String,
    val sessionId: String,
    val checkLabels: Map<TextCheckType, TextCheckLabel>,
    val checkLabel: TextCheckLabel,
    val aigcMetaInfo: TextAIGCMetaInfo?
)
