/*
 * Builds a TextCheckSuccResult from a JSON object by reading sceneId and sessionId directly and
 * passing checkLabel, aigcMetaInfo and each checkLabels entry to the Gson context, so the adapters
 * registered on that context decide how those parse.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

class TextCheckSuccResultDeserializer : JsonDeserializer<TextCheckSuccResult> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TextCheckSuccResult {
        // sceneId, sessionId, checkLabel and checkLabels are required: if one is missing, get or
        // getAsJsonObject returns null and the call fails.
        val jsonObject = json.asJsonObject

        // 反序列化基本字段
        val sceneId = jsonObject.get("sceneId").asString
        val sessionId = jsonObject.get("sessionId").asString
        val checkLabel = context.deserialize<TextCheckLabel>(
            jsonObject.get("checkLabel"),
            TextCheckLabel::class.java
        )
        // 反序列化 aigcMetaInfo（字段存在时）
        val aigcMetaInfo = if (jsonObject.has("aigcMetaInfo")) {
            context.deserialize<TextAIGCMetaInfo>(
                jsonObject.get("aigcMetaInfo"),
                TextAIGCMetaInfo::class.java
            )
        } else null

        // 反序列化 checkLabels Map
        val checkLabelsMap = mutableMapOf<TextCheckType, TextCheckLabel>()
        // JSON object keys are always strings, so each key is wrapped in a JsonPrimitive for the
        // TextCheckType adapter; if two keys map to the same type, the later entry overwrites the
        // earlier one.
        jsonObject.getAsJsonObject("checkLabels").entrySet().forEach {
            val keyStr = it.key
            val valueJson = it.value

            val textCheckType = context.deserialize<TextCheckType>(
                JsonPrimitive(keyStr),
                TextCheckType::class.java
            )

            val labelValue = context.deserialize<TextCheckLabel>(
                valueJson,
                TextCheckLabel::class.java
            )

            checkLabelsMap[textCheckType] = labelValue
        }

        return TextCheckSuccResult(
            sceneId = sceneId,
            sessionId = sessionId,
            checkLabels = checkLabelsMap,
            checkLabel = checkLabel,
            aigcMetaInfo = aigcMetaInfo
        )
    }
}
