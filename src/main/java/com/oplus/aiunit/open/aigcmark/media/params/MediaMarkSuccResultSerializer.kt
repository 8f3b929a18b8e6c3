/*
 * Writes a MediaMarkSuccResult as JSON, with mark details nested as an object keyed by mark type.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class MediaMarkSuccResultSerializer : JsonSerializer<MediaMarkSuccResult> {
    override fun serialize(src: MediaMarkSuccResult, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.addProperty("sceneId", src.sceneId)
        jsonObject.addProperty("sessionId", src.sessionId)
        jsonObject.addProperty("markResult", src.markResult)
        // Metadata is omitted entirely when null, which the deserializer's has check relies on.
        src.aigcMetaInfo?.let {
            jsonObject.add("aigcMetaInfo", context.serialize(it))
        }
        val markDetailJson = JsonObject()
        src.markDetail.forEach { (key, value) ->
            markDetailJson.addProperty(context.serialize(key).asString, value)

        }
        jsonObject.add("markDetail", markDetailJson)
        return jsonObject
    }
}
