package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

/**
 * Custom deserializer for the [MediaCheckSuccResult] data class.
 * This is used to convert a JSON object from the response into a [MediaCheckSuccResult] object.
 */
class MediaCheckSuccResultDeserializer : JsonDeserializer<MediaCheckSuccResult> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): MediaCheckSuccResult {
        // Convert the JSON element to a JSON object.
        val jsonObject = json.asJsonObject
        // Deserialize the basic string fields.
        val sceneId = jsonObject["sceneId"].asString
        // Both ids are required: a missing key yields null and asString then throws.
        val sessionId = jsonObject["sessionId"].asString

        // Deserialize the final consolidated check label.
        val checkLabel: MediaCheckLabel =
            context.deserialize(jsonObject["checkLabel"], MediaCheckLabel::class.java)

        // Deserialize the optional AIGC meta information.
        val aigcMetaInfo: MediaAIGCMetaInfo? = if (jsonObject.has("aigcMetaInfo")) {
            context.deserialize(jsonObject["aigcMetaInfo"], MediaAIGCMetaInfo::class.java)
        } else {
            null
        }

        // Deserialize the map of individual check labels.
        val checkLabels = mutableMapOf<MediaCheckType, MediaCheckLabel>()
        // checkLabels is required; if absent this is null and iterating it throws.
        val labelsJsonObject = jsonObject.getAsJsonObject("checkLabels")
        for ((key, value) in labelsJsonObject.entrySet()) {
            // Keys arrive as plain strings, so each is wrapped as a primitive to reuse the
            // MediaCheckType conversion applied elsewhere.
            val checkType: MediaCheckType =
                context.deserialize(JsonPrimitive(key), MediaCheckType::class.java)
            val label: MediaCheckLabel = context.deserialize(value, MediaCheckLabel::class.java)
            // Two keys that convert to the same check type collapse into one entry, and the later
            // one wins.
            checkLabels[checkType] = label
        }

        return MediaCheckSuccResult(
            sceneId = sceneId,
            sessionId = sessionId,
            checkLabels = checkLabels,
            checkLabel = checkLabel,
            aigcMetaInfo = aigcMetaInfo
        )
    }
}
