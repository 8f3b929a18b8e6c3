/*
 * Turns a JSON string into the TextMarkType whose value matches exactly, so "implicit" gives
 * IMPLICIT. Other case or unknown text raises JsonParseException, and a non-primitive element
 * fails in asString.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class TextMarkTypeDeserializer : JsonDeserializer<TextMarkType> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TextMarkType {
        val asString = json.asString
        return TextMarkType.values().find { it.value == asString }
            ?: throw JsonParseException("Unknown TextMarkType value: $asString")
    }
}
