/*
 * Reports whether type and status share a set bit. For example, 4 and 6 give 4, so the result is
 * true.
 */
package com.oplus.aipaint.open

object FlagUtils {
    @JvmStatic
    fun isDisable(type: Int, status: Int): Boolean {
        val result = (type and status) != 0
        AiPaintLog.logDebug("Utils", "isDisable: $result, type = $type, status = $status")
        return result
    }
}
