/*
 * Gson serializer that writes a TextCheckLabel as a bare JSON primitive of its value, not as an
 * object.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a TextCheckLabel as its value, the form TextCheckLabelDeserializer reads.
 */
class TextCheckLabelSerializer : JsonSerializer<TextCheckLabel> {
    /**
     * Gson writes null values itself before calling this, so src is never null here.
     */
    override fun serialize(src: TextCheckLabel, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }
}
