/*
 * Gson helpers; toJson2 encodes the object's JSON once more as a quoted JSON string.
 */
package com.oplus.aipaint.common.utils

import com.google.gson.Gson

object GsonUtils {

    val gson: Gson by lazy { Gson() }

    @JvmStatic
    fun <T> toJson2(obj: T?): String {
        return Gson().toJson(Gson().toJson(obj))
    }
}
