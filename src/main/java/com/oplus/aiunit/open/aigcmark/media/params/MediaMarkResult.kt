/*
 * Converts mark and check success results to and from JSON with Gson, building a fresh Gson
 * instance on every call with custom adapters registered for the result type and its enum or label
 * field types. Each serialize function has a matching deserialize function whose registered
 * adapters mirror it, so the output of one is the expected input of the other.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.GsonBuilder

fun serializeMediaMarkResult(result: MediaMarkSuccResult): String {
    val gson = GsonBuilder()
        .registerTypeAdapter(MediaMarkType::class.java, MediaMarkTypeSerializer())
        .registerTypeAdapter(MediaMarkSuccResult::class.java, MediaMarkSuccResultSerializer())
        .create()

    return gson.toJson(result)
}

/**
 * Malformed JSON or missing required fields surface as exceptions from Gson or the registered
 * deserializer; nothing is caught here.
 */
fun deserializeMediaMarkResult(json: String): MediaMarkSuccResult {
    val gson = GsonBuilder()
        .registerTypeAdapter(MediaMarkType::class.java, MediaMarkTypeDeserializer())
        .registerTypeAdapter(MediaMarkSuccResult::class.java, MediaMarkSuccResultDeserializer())
        .create()

    return gson.fromJson(json, MediaMarkSuccResult::class.java)
}

fun serializeMediaCheckResult(result: MediaCheckSuccResult): String {
    val gson = GsonBuilder()
        .registerTypeAdapter(MediaCheckType::class.java, MediaCheckTypeSerializer())
        .registerTypeAdapter(MediaCheckLabel::class.java, MediaCheckLabelSerializer())
        .registerTypeAdapter(MediaCheckSuccResult::class.java, MediaCheckSuccResultSerializer())
        .create()

    return gson.toJson(result)
}

fun deserializeMediaCheckResult(json: String): MediaCheckSuccResult {
    val gson = GsonBuilder()
        .registerTypeAdapter(MediaCheckType::class.java, MediaCheckTypeDeserializer())
        .registerTypeAdapter(MediaCheckLabel::class.java, MediaCheckLabelDeserializer())
        .registerTypeAdapter(MediaCheckSuccResult::class.java, MediaCheckSuccResultDeserializer())
        .create()

    return gson.fromJson(json, MediaCheckSuccResult::class.java)
}
