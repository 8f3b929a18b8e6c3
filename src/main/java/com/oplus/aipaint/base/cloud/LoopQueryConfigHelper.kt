/*
 * Reads the polling config stored as a JSON list in AppSettings.queryLoopConfig and returns values
 * from its first entry only. Each getter parses the setting again on every call and falls back to
 * a fixed default when the result is null or empty.
 */
package com.oplus.aipaint.base.cloud

import com.google.gson.reflect.TypeToken
import app.prefs.AppSettings
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.jsonToBean

object LoopQueryConfigHelper {

    @JvmStatic
    fun getQueryDuration(): Long {
        val data = AppSettings.queryLoopConfig
        // The TypeToken keeps the generic list type so the parser can build LoopQueryConfigEntity
        // items.
        val type = object : TypeToken<MutableList<LoopQueryConfigEntity>>() {}.type
        val entities = jsonToBean<MutableList<LoopQueryConfigEntity>>(data, type)
        return if (entities.isNullOrEmpty()) {
            LogUtils2.logWarn("LoopQueryConfig", "getQueryDuration: isNullOrEmpty")
            // Default used when no config entry exists; any entries after the first are ignored.
            210000
        } else {
            entities[0].duration
        }
    }

    @JvmStatic
    fun getQueryIntervalTime(): Long {
        val data = AppSettings.queryLoopConfig
        val type = object : TypeToken<MutableList<LoopQueryConfigEntity>>() {}.type
        val entities = jsonToBean<MutableList<LoopQueryConfigEntity>>(data, type)
        return if (entities.isNullOrEmpty()) {
            LogUtils2.logWarn("LoopQueryConfig", "getQueryIntervalTime: isNullOrEmpty")
            // Default interval used when the config is null or empty.
            3000
        } else {
            entities[0].intervalTime
        }
    }
}
