/*
 * Lets Room store a list of string maps as a single JSON text column, using Gson in both
 * directions.
 */
package com.oplus.aipaint.base.repository.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ListMapConverters {

    @TypeConverter
    fun toJsonString(list: MutableList<Map<String, String>>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun fromJsonString(value: String): MutableList<Map<String, String>> {
        // The anonymous TypeToken subclass keeps the generic types that erasure would drop, so
        // Gson rebuilds maps of strings.
        val type = object : TypeToken<MutableList<Map<String, String>>>() {}.type
        return Gson().fromJson(value, type)
    }
}
