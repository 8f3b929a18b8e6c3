/*
 * Converts text check and text mark success results to and from JSON. Each function builds a new
 * Gson with custom adapters for the enum, label and result types, so each serializer must agree
 * with its matching deserializer on one format.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.GsonBuilder

fun serializeTextCheckResult(result: TextCheckSuccResult): String {
    val gson = GsonBuilder()
        .registerTypeAdapter(TextCheckType::class.java, TextCheckTypeSerializer())
        .registerTypeAdapter(TextCheckLabel::class.java, TextCheckLabelSerializer())
        .registerTypeAdapter(TextCheckSuccResult::class.java, TextCheckSuccResultSerializer())
        .create()

    return gson.toJson(result)
}

/**
 * Registers the deserializer counterpart of each adapter used in serializeTextCheckResult.
 */
fun deserializeTextCheckResult(json: String): TextCheckSuccResult {
    val gson = GsonBuilder()
        .registerTypeAdapter(TextCheckType::class.java, TextCheckTypeDeserializer())
        .registerTypeAdapter(TextCheckLabel::class.java, TextCheckLabelDeserializer())
        .registerTypeAdapter(TextCheckSuccResult::class.java, TextCheckSuccResultDeserializer())
        .create()

    return gson.fromJson(json, TextCheckSuccResult::class.java)
}

fun serializeTextMarkResult(result: TextMarkSuccResult): String {
    val gson = GsonBuilder()
        .registerTypeAdapter(TextMarkType::class.java, TextMarkTypeSerializer())
        .registerTypeAdapter(TextMarkSuccResult::class.java, TextMarkSuccResultSerializer())
        .create()

    return gson.toJson(result)
}

/**
 * Reads mark results back with the deserializer counterparts of the two adapters used in
 * serializeTextMarkResult.
 */
fun deserializeTextMarkResult(json: String): TextMarkSuccResult {
    val gson = GsonBuilder()
        .registerTypeAdapter(TextMarkType::class.java, TextMarkTypeDeserializer())
        .registerTypeAdapter(TextMarkSuccResult::class.java, TextMarkSuccResultDeserializer())
        .create()

    return gson.fromJson(json, TextMarkSuccResult::class.java)
}
