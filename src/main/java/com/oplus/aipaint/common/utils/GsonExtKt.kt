package com.oplus.aipaint.common.utils

import java.lang.reflect.Type

/**
 * 扩展
 */

inline fun <reified T> String.jsonToBean(type: Type): T? {
    // Any parse error is logged and yields null instead of throwing.
    return try {
        GsonUtils.gson.fromJson<T>(this, type)
    } catch (e: Throwable) {
        LogUtils.logError("GsonUtils", "jsonToBean" + e.message)
        return null
    }
}

inline fun Any.toJson(): String {
    // A serialization failure is logged and yields an empty string.
    return try {
        GsonUtils.gson.toJson(this)
    } catch (e: Throwable) {
        LogUtils.logError("GsonUtils", "toJson" + e.message)
        return ""
    }
}

/** The top-level form of [String.jsonToBean] that some callers use. */
@JvmName("jsonToBeanOf")
inline fun <reified T> jsonToBean(json: String, type: Type): T? = json.jsonToBean<T>(type)

/** [toJson] under the name some callers use. */
fun Any?.toJson3(): String = if (this == null) "null" else toJson()
