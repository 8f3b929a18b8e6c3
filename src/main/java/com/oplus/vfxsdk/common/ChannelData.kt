package com.oplus.vfxsdk.common

import app.selrilio.ParamUpdater

/**
 * One animated parameter channel: a key and its values by component index. Values written here
 * are handed to the channel's updater, if one is set.
 */
class ChannelData {
    private var key: String = ""
    private val values = HashMap<Int, Any>()
    private var updater: ParamUpdater? = null

    fun setKey(key: String) {
        this.key = key
    }

    fun getKey(): String = key

    fun setUpdater(updater: ParamUpdater?) {
        this.updater = updater
    }

    fun setValue(value: Any, index: Int) {
        values[index] = value
        updater?.onValueChanged(key, value)
    }

    fun getValue(index: Int): Any? = values[index]
}
