package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a TextMarkType as its value, the form TextMarkTypeDeserializer reads.
 */
class TextMarkTypeSerializer : JsonSerializer<TextMarkType> {
    override fun serialize(src: TextMarkType, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }
}
