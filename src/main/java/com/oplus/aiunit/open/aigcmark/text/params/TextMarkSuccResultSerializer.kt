/*
 * Writes a TextMarkSuccResult as a JSON object that the matching deserializer reads back. Scalar
 * fields go in directly, and meta info goes through the context only when it is present.
 * markDetail becomes a nested object keyed by each TextMarkType's serialized string.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class TextMarkSuccResultSerializer : JsonSerializer<TextMarkSuccResult> {

    override fun serialize(
        src: TextMarkSuccResult,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()

        // Serialize simple fields
        jsonObject.addProperty("sceneId", src.sceneId)
        jsonObject.addProperty("sessionId", src.sessionId)
        jsonObject.addProperty("markResult", src.markResult)

        // Serialize aigcMetaInfo if not null
        src.aigcMetaInfo?.let {
            val aigcInfoJson = context.serialize(it)
            jsonObject.add("aigcMetaInfo", aigcInfoJson)
        }

        // Serialize markDetail map
        val markDetailJson = JsonObject()
        for ((key, value) in src.markDetail) {
            val intValue: Int = value  // Kotlin 中，这实际上是一个 Unboxing 操作
            // The key text is whatever the context's TextMarkType adapter emits, and it must be a
            // JSON primitive for asString to work; two types rendering the same string leave only
            // the later value.
            markDetailJson.addProperty(context.serialize(key).asString, intValue)
        }
        jsonObject.add("markDetail", markDetailJson)

        return jsonObject
    }
}
