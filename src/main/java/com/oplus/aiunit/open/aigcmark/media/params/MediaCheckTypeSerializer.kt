/*
 * Gson serializer that writes a MediaCheckType as a bare JSON primitive of its value, not as an
 * object.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a MediaCheckType as its value, the form MediaCheckTypeDeserializer reads.
 */
class MediaCheckTypeSerializer : JsonSerializer<MediaCheckType> {
    /**
     * Gson writes null values itself before calling this, so src is never null here.
     */
    override fun serialize(src: MediaCheckType, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.value)
    }
}
