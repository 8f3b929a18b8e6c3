/*
 * Writes SDK log lines to Android logcat under a combined tag. Lines are filtered by a level and
 * can be prefixed with the calling thread's name. Both settings are picked once from the
 * debug-build flag when the object is first initialised.
 */
package com.oplus.aipaint.open

import android.util.Log

object AiPaintLog {
    private const val TAG: String = "AiPaintSdkLog"

    private var debugBuild: Boolean = false // 是否是debug版本
    /**
     * Levels follow android.util.Log ordering, from VERBOSE 2 up to ERROR 6. A message is printed
     * only when this threshold is at or below the message's own level.
     */
    private var logLevel: Int = Log.INFO // 日志等级
    private var showThreadName: Boolean = false // 日志打印是否显示线程名
    private var logEnabled: Boolean = false
    private val logBuffer = StringBuilder()

    /**
     * Property initialisers run before this block, so initLogConfig sees the debugBuild value
     * declared above.
     */
    init {
        initLogConfig()
    }

    /**
     * 日志打印
     */
    @JvmStatic
    fun logDebug(tag: String, message: String) {
        if (logLevel <= Log.DEBUG) {
            if (showThreadName) {
                Log.d(TAG + "-" + tag, "(" + Thread.currentThread().name + ")" + message)
            } else {
                Log.d(TAG + "-" + tag, message)
            }
        }
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
        if (logLevel <= Log.ERROR) {
            if (showThreadName) {
                Log.e(TAG + "-" + tag, "(" + Thread.currentThread().name + ")" + message)
            } else {
                Log.e(TAG + "-" + tag, message)
            }
        }
    }

    /**
     * 初始化日志配置
     */
    @JvmStatic
    private fun initLogConfig() {
        if (debugBuild) {
            logLevel = Log.VERBOSE
            showThreadName = true
            logEnabled = true
        } else {
            logLevel = Log.INFO
            showThreadName = false
            logEnabled = false
        }
    }
}
