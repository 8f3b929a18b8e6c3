/*
 * Lets Gson turn a JSON string such as "blind" into the matching MediaCheckType by comparing it
 * with each constant's value, not its enum name.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

class MediaCheckTypeDeserializer : JsonDeserializer<MediaCheckType> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): MediaCheckType {
        val value = json.asString
        // An unmatched string, including a different case such as "BLIND", raises
        // JsonParseException instead of yielding null.
        return MediaCheckType.values().firstOrNull { it.value == value } ?:
            throw JsonParseException("Unknown MediaCheckType value: $value")
    }
}
