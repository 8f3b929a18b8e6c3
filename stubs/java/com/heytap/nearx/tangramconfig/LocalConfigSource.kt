// Part of the remote-config (Tangram) SDK stand-in: the local place its config rows come from,
// in place of the config server. Rows of a config code are a JSON array of arrays; the value at
// position i fills the entity field annotated @FieldIndex(i + 1), e.g. for
// "aipaint_loop_query_config": [[180000, 2000]]. Tests (or a start script) set them with put().
package com.heytap.nearx.tangramconfig

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap

object LocalConfigSource {

    private val rows = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun put(configCode: String, rowsJson: String) {
        rows[configCode] = rowsJson
    }

    @JvmStatic
    fun remove(configCode: String) {
        rows.remove(configCode)
    }

    /** The rows of [configCode]; none when nothing was set. */
    @JvmStatic
    fun rows(configCode: String): JsonArray =
        rows[configCode]?.let { JsonParser.parseString(it).asJsonArray } ?: JsonArray()
}
