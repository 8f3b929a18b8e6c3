/*
 * Reads and writes single typed values in a private SharedPreferences file, "ai_paint_preferences"
 * unless another name is passed, through the application context. Both methods choose the typed
 * accessor from the runtime type of the default or the value, so only Int, Float, Long, Boolean
 * and String reach the store, and errors are logged rather than thrown.
 */
package com.oplus.aipaint.common.utils

import android.content.Context

private const val TAG = "PrefUtil"
private const val PREF_FILE = "ai_paint_preferences"

object PrefUtil {
    val instance get() = this

    fun <T : Any?> getValue(key: String, defaultValue: T, fileName: String = PREF_FILE): T {
        val sharedPreferences = AppContextHolder.applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        // A type mismatch with the stored entry throws ClassCastException here, which is caught,
        // so getValue("k", 0) on a key holding a String returns 0.
        val result = kotlin.runCatching {
            @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
            when (defaultValue) {
                is Int -> sharedPreferences.getInt(key, defaultValue)
                is Float -> sharedPreferences.getFloat(key, defaultValue)
                is Long -> sharedPreferences.getLong(key, defaultValue)
                is Boolean -> sharedPreferences.getBoolean(key, defaultValue)
                is String -> sharedPreferences.getString(key, defaultValue)
                else -> defaultValue
            }
        }.onFailure {
            LogUtils2.logError(TAG, "getValue err: $it")
        }

        @Suppress("UNCHECKED_CAST")
        return result.getOrDefault(defaultValue) as T
    }

    fun <T : Any?> setValue(key: String, value: T, commit: Boolean = false, fileName: String = PREF_FILE) {
        val sharedPreferences = AppContextHolder.applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        kotlin.runCatching {
            // Any other type, including Double or null, puts nothing, but the editor below is
            // still applied.
            when (value) {
                is Int -> editor.putInt(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is String -> editor.putString(key, value)
                else -> LogUtils2.logError(TAG, "setValue no exist")
            }
        }.onFailure {
            LogUtils2.logError(TAG, "setValue: $it")
        }
        // commit writes synchronously on the calling thread and its result is ignored; apply
        // queues the disk write in the background.
        if (commit) {
            editor.commit()
        } else {
            editor.apply()
        }
    }
}
