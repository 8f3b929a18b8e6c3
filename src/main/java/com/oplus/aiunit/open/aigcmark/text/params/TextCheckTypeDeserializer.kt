/*
 * Gson deserializer that turns a JSON string into a TextCheckType by its code, so "blind" becomes
 * TextCheckType.BLIND.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

class TextCheckTypeDeserializer : JsonDeserializer<TextCheckType> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TextCheckType {
        val value = json.asString
        // A code that matches no entry stops deserialization with JsonParseException.
        return TextCheckType.entries.firstOrNull { it.value == value }
            ?: throw JsonParseException("Unknown TextCheckType value: $value")
    }
}
