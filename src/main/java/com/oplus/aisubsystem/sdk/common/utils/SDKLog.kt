package com.oplus.aisubsystem.sdk.common.utils

import android.content.Context
import android.util.Log

/**
 * Log switch of the AI subsystem SDK: debug lines are written only after init(…, true).
 */
object SDKLog {
    private const val TAG = "AiSubSystem"

    @Volatile
    var isDebug = false
        private set

    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        isDebug = debug
        if (debug) {
            Log.d(TAG, "init: ${context.packageName}")
        }
    }
}
