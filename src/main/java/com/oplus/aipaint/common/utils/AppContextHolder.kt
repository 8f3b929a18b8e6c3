package com.oplus.aipaint.common.utils

import android.content.Context
import androidx.annotation.StringRes

object AppContextHolder {
    /**
     * Must be assigned before first use, or access throws UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context
    fun getStringById(@StringRes resId: Int): String {
        // A zero id gives "" instead of a resource lookup.
        if (resId == 0) return ""
        return applicationContext.getString(resId)
    }

    var debugMode = false
    var isVerboseMode = false
}
