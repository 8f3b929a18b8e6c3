package com.oplus.aipaint.common.utils

/**
 * LogUtils, AppLogger and the top-level log functions are the same logger as [LogUtils2]; they
 * all point at it.
 */
typealias LogUtils = LogUtils2

typealias AppLogger = LogUtils2

fun logDebug(tag: String, message: String) = LogUtils2.logDebug(tag, message)

fun logInfo(tag: String, message: String) = LogUtils2.logInfo(tag, message)

fun logWarn(tag: String, message: String) = LogUtils2.logWarn(tag, message)

fun logError(tag: String, message: String) = LogUtils2.logError(tag, message)

fun logDebugLazy(tag: String, message: () -> String) = LogUtils2.logDebugLazy(tag, message)

fun logErrorLazy(tag: String, message: () -> String) = LogUtils2.logErrorLazy(tag, message)

fun logErrorWithThrowable(tag: String, message: String, tr: Throwable) = LogUtils2.logErrorWithThrowable(tag, message, tr)

fun maskString(msg: String?): String? = LogUtils2.maskString(msg)
