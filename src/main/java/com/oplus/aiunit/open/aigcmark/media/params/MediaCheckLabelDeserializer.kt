package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

/**
 * Custom deserializer for the [MediaCheckLabel] enum.
 * This is used to convert an integer value from the JSON response into the corresponding
 * enum constant.
 */
class MediaCheckLabelDeserializer : JsonDeserializer<MediaCheckLabel> {
    /**
     * A number outside -1..2, such as 3, throws JsonParseException instead of mapping to FAILED,
     * which aborts the whole enclosing parse.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): MediaCheckLabel {
        // Get the integer value from the JSON element.
        val value = json.asInt
        // Find the enum constant that corresponds to the integer value.
        return MediaCheckLabel.values().find { it.value == value }
            // If no matching enum constant is found, throw an exception.
            ?: throw JsonParseException("Unknown MediaCheckLabel value: $value")
    }
}
