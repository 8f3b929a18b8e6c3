package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

/**
 * Custom serializer for the [MediaCheckSuccResult] data class.
 * This is used to convert the [MediaCheckSuccResult] object to a JSON object.
 */
class MediaCheckSuccResultSerializer : JsonSerializer<MediaCheckSuccResult> {
    override fun serialize(
        src: MediaCheckSuccResult,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Create a new JSON object to hold the serialized data.
        val jsonObject = JsonObject()
        // Add the basic string fields.
        jsonObject.addProperty("sceneId", src.sceneId)
        jsonObject.addProperty("sessionId", src.sessionId)
        // Serialize the final consolidated check label.
        jsonObject.add("checkLabel", context.serialize(src.checkLabel))

        // Serialize the optional AIGC meta information.
        src.aigcMetaInfo?.let {
            // A null meta info omits the key entirely, so the deserializer's has() check yields
            // null again.
            jsonObject.add("aigcMetaInfo", context.serialize(it))
        }

        // Serialize the map of individual check labels into a JSON object.
        val checkLabelsJson = JsonObject()
        // Each type and label must serialize to a primitive, matching what the deserializer reads:
        // a string key and an integer label, e.g. 1 for YES.
        for ((checkType, label) in src.checkLabels) {
            // The key is the string representation of the check type.
            val key = context.serialize(checkType).asString
            // The value is the integer representation of the check label.
            checkLabelsJson.addProperty(key, context.serialize(label).asInt)
        }
        // Always written, even as {} for an empty map, because the deserializer requires this key.
        jsonObject.add("checkLabels", checkLabelsJson)

        return jsonObject
    }
}
