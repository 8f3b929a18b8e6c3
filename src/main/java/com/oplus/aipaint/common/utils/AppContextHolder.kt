/*
 * Holds one process-wide Context that must be assigned before any accessor runs, because reading
 * the lateinit property earlier throws; every other member reads through it.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes

object AppContextHolder {
    /**
     * Renaming the Java getter avoids a JVM signature clash with the explicit
     * getApplicationContext function below.
     */
    @get:JvmName("applicationContextValue")
    lateinit var applicationContext: Context
    // Callers reach the holder in these forms too; they all point at applicationContext.
    fun getApplicationContext() = applicationContext
    fun getAppContext() = applicationContext
    val instance get() = this
    val resources: Resources get() = applicationContext.resources
    fun getStringById(@StringRes resId: Int): String {
        // Resource id 0 returns an empty string without reaching getString.
        if (resId == 0) return ""
        return applicationContext.getString(resId)
    }

    var debugMode = false
    var isVerboseMode = false
}
