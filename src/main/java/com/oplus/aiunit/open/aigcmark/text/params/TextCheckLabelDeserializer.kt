/*
 * Maps a JSON number to the TextCheckLabel with the same value and rejects any number that no
 * constant carries.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

// 自定义反序列化器
class TextCheckLabelDeserializer : JsonDeserializer<TextCheckLabel> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TextCheckLabel {
        val value = json.asInt
        // Linear search over the four constants: 2 gives MAYBE, while 3 finds nothing and throws
        // JsonParseException.
        return TextCheckLabel.values().find { it.value == value }
            ?: throw JsonParseException("Unknown TextCheckLabel value: $value")
    }
}
