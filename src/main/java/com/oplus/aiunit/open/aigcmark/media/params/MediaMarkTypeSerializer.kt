/*
 * Gson serializer that writes a MediaMarkType as a bare JSON primitive of its value, not as an
 * object.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a MediaMarkType as its value, the form MediaMarkTypeDeserializer reads.
 */
class MediaMarkTypeSerializer : JsonSerializer<MediaMarkType> {
    /**
     * Gson writes null values itself before calling this, so src is never null here.
     */
    override fun serialize(src: MediaMarkType, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }
}
