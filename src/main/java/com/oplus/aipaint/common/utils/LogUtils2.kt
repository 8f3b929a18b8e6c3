/*
 * Wraps android.util.Log with a level gate and an optional thread-name prefix, and puts "AIPaint."
 * in front of every tag. The level is VERBOSE when the persist.sys.assert.panic system property is
 * true and INFO otherwise, so debug calls drop out while info, warn and error still pass.
 * registerLogSwitch re-reads that property whenever a watched system setting changes, and setDebug
 * can override it directly. The Lazy variants take a lambda so that building the message is
 * skipped when the level blocks it.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.util.Log

object LogUtils2 {
    /**
     * Compared against the Log priorities VERBOSE 2, DEBUG 3, INFO 4, WARN 5 and ERROR 6; a call
     * logs when level is at or below its own priority.
     */
    private var level = Log.VERBOSE
    private var threadDebug = true
    /**
     * Property initializers run before the init block, so this read happens first and refreshLevel
     * then repeats it and sets level.
     */
    private var debug = isAssertPanic()

    init {
        LogUtils2.refreshLevel()
    }

    private fun isAssertPanic(): Boolean {
        return getSystemBoolean("persist.sys.assert.panic")
    }

    @JvmStatic
    fun isDebug(): Boolean {
        return debug
    }

    @JvmStatic
    private fun refreshLevel() {
        LogUtils2.debug = isAssertPanic()
        // Only VERBOSE or INFO is ever chosen, so here debug output follows the panic
        // property.
        LogUtils2.level = if (isDebug()) Log.VERBOSE else Log.INFO
    }

    @JvmStatic
    fun registerLogSwitch(context: Context) {
        context.contentResolver.registerContentObserver(
            Settings.System.getUriFor("log_switch_type"), true, object : ContentObserver(
                ThreadPoolUtil.mainHandler
            ) {
                override fun onChange(selfChange: Boolean) {
                    setDebug(isAssertPanic())
                }
            })
    }

    @JvmStatic
    fun setDebug(debug: Boolean = false, debugThread: Boolean = true) {
        LogUtils2.debug = debug
        LogUtils2.threadDebug = debugThread
        // Uses the same mapping as refreshLevel, but from the given flag rather than the property.
        LogUtils2.level = if (debug) Log.VERBOSE else Log.INFO
    }

    @JvmStatic
    private fun currentThreadName(): String {
        val name = Thread.currentThread().name
        // Any name that contains "http", in any case, is reported as "okhttp", which groups such
        // threads under one label.
        return if (name.contains("http", true)) "okhttp" else name
    }

    @JvmStatic
    private fun getSystemBoolean(propKey: String): Boolean {
        // Reflection reaches SystemProperties.getBoolean(String, boolean) with a default of false,
        // and a null result also becomes false. Boolean::class.java is the primitive boolean type
        // that this signature needs. Reflection failures are not caught here.
        val clslClazz = Class.forName("android.os.SystemProperties")
        val getInt = clslClazz.getDeclaredMethod("getBoolean", String::class.java, Boolean::class.java)
        return getInt.invoke(null, propKey, false) as Boolean? ?: false
    }

    @JvmStatic
    fun maskString(msg: String?): String? {
        if (msg == null) {
            return null
        }
        if (msg.isEmpty()) {
            return msg
        }
        // Keeps characters at even indices and replaces odd ones with stars, so the length is
        // kept: "secret" becomes "s*c*e*".
        val stringBuilder = StringBuilder()
        for (i in msg.indices) {
            if (i % 2 == 0) {
                stringBuilder.append(msg[i])
            } else {
                stringBuilder.append("*")
            }
        }
        return stringBuilder.toString()
    }

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        if (level <= Log.DEBUG) {
            // When threadDebug is set, the calling thread's name goes in parentheses in front of
            // the message, for example "(main)message".
            if (threadDebug) {
                Log.d("AIPaint.${tag}", "(${currentThreadName()})$message")
            } else {
                Log.d("AIPaint.${tag}", message)
            }
        }
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
        if (level <= Log.INFO) {
            if (threadDebug) {
                Log.i("AIPaint.${tag}", "(${currentThreadName()})$message")
            } else {
                Log.i("AIPaint.${tag}", message)
            }
        }
    }

    @JvmStatic
    fun logInfoLazy(tag: String, message: () -> String) {
        // The lambda runs only after the level check passes, so a suppressed call does no string
        // building.
        if (level <= Log.INFO) {
            if (threadDebug) {
                Log.i("AIPaint.${tag}", "(${currentThreadName()})${message()}")
            } else {
                Log.i("AIPaint.${tag}", message())
            }
        }
    }

    @JvmStatic
    fun logDebugLazy(tag: String, message: () -> String) {
        if (level <= Log.DEBUG) {
            if (threadDebug) {
                Log.d("AIPaint.${tag}", "(${currentThreadName()})${message()}")
            } else {
                Log.d("AIPaint.${tag}", message())
            }
        }
    }

    @JvmStatic
    fun logWarn(tag: String, message: String) {
        if (level <= Log.WARN) {
            if (threadDebug) {
                Log.w("AIPaint.${tag}", "(${currentThreadName()})$message")
            } else {
                Log.w("AIPaint.${tag}", message)
            }
        }
    }

    @JvmStatic
    fun logWarnLazy(tag: String, message: () -> String) {
        if (level <= Log.WARN) {
            if (threadDebug) {
                Log.w("AIPaint.${tag}", "(${currentThreadName()})${message()}")
            } else {
                Log.w("AIPaint.${tag}", message())
            }
        }
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
        if (level <= Log.ERROR) {
            if (threadDebug) {
                Log.e("AIPaint.${tag}", "(${currentThreadName()})$message")
            } else {
                Log.e("AIPaint.${tag}", message)
            }
        }
    }

    @JvmStatic
    fun logErrorLazy(tag: String, message: () -> String) {
        if (level <= Log.ERROR) {
            if (threadDebug) {
                Log.e("AIPaint.${tag}", "(${currentThreadName()})${message()}")
            } else {
                Log.e("AIPaint.${tag}", message())
            }
        }
    }

    fun debug(tag: String, message: String) = logDebug(tag, message)
    fun d(tag: String, message: String) = logDebug(tag, message)
    fun info(tag: String, message: String) = logInfo(tag, message)
    fun i(tag: String, message: String) = logInfo(tag, message)
    fun warn(tag: String, message: String) = logWarn(tag, message)
    fun error(tag: String, message: String, tr: Throwable) = logErrorWithThrowable(tag, message, tr)

    @JvmStatic
    fun logErrorWithThrowable(tag: String, message: String, tr: Throwable) {
        if (level <= Log.ERROR) {
            if (threadDebug) {
                Log.e("AIPaint.${tag}", "(${currentThreadName()})$message", tr)
            } else {
                Log.e("AIPaint.${tag}", message, tr)
            }
        }
    }
}
