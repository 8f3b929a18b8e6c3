/*
 * Converts a JSON string into the MediaMarkType whose value field equals it, so Gson can read that
 * enum from its string form when this deserializer is registered.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class MediaMarkTypeDeserializer : JsonDeserializer<MediaMarkType> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): MediaMarkType {
        val jsonString = json.asString
        // The match is exact and case-sensitive, and an unmatched string fails the parse instead
        // of yielding null.
        return MediaMarkType.values().find {
            it.value == jsonString
        } ?: throw JsonParseException("Unknown MediaMarkType value: $jsonString")
    }
}
