/*
 * Rebuilds a MediaMarkSuccResult from the JSON object layout its serializer writes, delegating
 * metadata and mark-type keys to registered adapters.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

class MediaMarkSuccResultDeserializer : JsonDeserializer<MediaMarkSuccResult> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MediaMarkSuccResult {
        val jsonObject = json.asJsonObject
        // A missing sceneId, sessionId or markResult throws because get returns null.
        val sceneId =  jsonObject.get("sceneId").asString
        val sessionId = jsonObject.get("sessionId").asString
        val markResult = jsonObject.get("markResult").asInt
        val aigcMetaInfo = if(jsonObject.has("aigcMetaInfo")){context.deserialize<MediaAIGCMetaInfo>(jsonObject.get("aigcMetaInfo"), MediaAIGCMetaInfo::class.java)}else{null}
        val markDetailJson = jsonObject.getAsJsonObject("markDetail")
        val markDetail = mutableMapOf<MediaMarkType, Int>()
        // JSON object keys are plain strings, so each one is wrapped as a JsonPrimitive to reuse
        // the MediaMarkType adapter; a key that maps to null fails the !! assertion.
        markDetailJson.entrySet().forEach { (key, value) ->
            markDetail[context.deserialize(JsonPrimitive(key), MediaMarkType::class.java)!!] = value.asInt
        }

        return MediaMarkSuccResult(sceneId, sessionId, markResult, markDetail, aigcMetaInfo)
    }
}
