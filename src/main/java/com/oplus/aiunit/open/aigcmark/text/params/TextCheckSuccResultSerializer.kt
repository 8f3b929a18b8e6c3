/*
 * Writes a TextCheckSuccResult as a JSON object with the same field names the deserializer reads,
 * leaving out aigcMetaInfo when it is null.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

// 自定义序列化器
class TextCheckSuccResultSerializer : JsonSerializer<TextCheckSuccResult> {
    override fun serialize(
        src: TextCheckSuccResult,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val json = JsonObject().apply {
            addProperty("sceneId", src.sceneId)
            addProperty("sessionId", src.sessionId)
            add("checkLabel", context.serialize(src.checkLabel))
            src.aigcMetaInfo?.let {
                add("aigcMetaInfo", context.serialize(it))
            }
        }

        // 处理 checkLabels 枚举key
        val labelsJson = JsonObject().apply {
            // JSON keys must be strings, so each TextCheckType key must serialize to a JSON
            // primitive, and asInt needs each label's serialized form to be numeric, or the call
            // throws.
            src.checkLabels.forEach { (key, value) ->
                // 通过序列化获取枚举的序列化值作为key
                addProperty(
                    context.serialize(key).asString,
                    context.serialize(value).asInt
                )
            }
        }
        json.add("checkLabels", labelsJson)
        return json
    }
}
