/*
 * Rebuilds a TextMarkSuccResult from a JSON object. It reads three scalar fields and an optional
 * nested meta-info object. It then reads a markDetail object whose keys are turned back into
 * TextMarkType through the Gson context before the constructor is called.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

class TextMarkSuccResultDeserializer : JsonDeserializer<TextMarkSuccResult> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TextMarkSuccResult {
        val jsonObject = json.asJsonObject
        // sceneId, sessionId, markResult and markDetail are required: if one is absent the lookup
        // yields null and the next access throws, so no partial result is built.
        val sceneId = jsonObject["sceneId"].asString
        val sessionId = jsonObject["sessionId"].asString
        val markResult = jsonObject["markResult"].asInt
        // An absent key yields null here, which matches a serializer that leaves the key out when
        // the value is null.
        val aigcMetaInfos: TextAIGCMetaInfo? = if (jsonObject.has("aigcMetaInfo")) {
            context.deserialize(jsonObject["aigcMetaInfo"], TextAIGCMetaInfo::class.java)
        } else {
            null
        }
        val markDetail = mutableMapOf<TextMarkType, Int>()
        val markDetailJson = jsonObject.getAsJsonObject("markDetail")
        for ((key, value) in markDetailJson.entrySet()) {
            // Each key is wrapped as a JSON string so the context applies its TextMarkType
            // adapter; if it maps "explicit" to EXPLICIT, {"explicit": 2} gives EXPLICIT to 2, and
            // keys resolving to one type keep the last value.
            val markType = context.deserialize<TextMarkType>(JsonPrimitive(key), TextMarkType::class.java)
            markDetail[markType] = value.asInt
        }
        return TextMarkSuccResult(sceneId, sessionId, markResult, markDetail, aigcMetaInfos)
    }
}
