/*
 * Declares a logging contract of four tag-plus-message method pairs, each with an overload taking
 * an optional Throwable, plus a priority-based println; every call returns an Int.
 */
package com.oplus.utrace.utils

/**
 * Logger interface.
 */
interface TraceLogger {
    fun d(tag: String, message: String): Int
    fun d(tag: String, message: String, tr: Throwable?): Int

    fun i(tag: String, message: String): Int
    fun i(tag: String, message: String, tr: Throwable?): Int

    fun w(tag: String, message: String): Int
    fun w(tag: String, message: String, tr: Throwable?): Int

    fun e(tag: String, message: String): Int
    fun e(tag: String, message: String, tr: Throwable?): Int

    fun println(priority: Int, tag: String?, msg: String?): Int
}
