/*
 * Gson serializer that writes a TextCheckType as a bare JSON primitive of its value, not as an
 * object.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a TextCheckType as its value, the form TextCheckTypeDeserializer reads.
 */
class TextCheckTypeSerializer : JsonSerializer<TextCheckType> {
    /**
     * Gson writes null values itself before calling this, so src is never null here.
     */
    override fun serialize(src: TextCheckType, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }
}
