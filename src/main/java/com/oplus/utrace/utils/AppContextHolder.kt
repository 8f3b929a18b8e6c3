/*
 * Holds one process-wide Context in a singleton; each setContext call replaces the previous one.
 */
package com.oplus.utrace.utils

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object AppContextHolder {
    private var appContext: Context? = null

    @JvmStatic
    fun setContext(context: Context) {
        appContext = context
    }
}
