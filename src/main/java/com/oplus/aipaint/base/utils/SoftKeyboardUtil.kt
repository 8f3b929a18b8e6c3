package com.oplus.aipaint.base.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.oplus.aipaint.common.utils.AppContextHolder

object SoftKeyboardUtil {
    private val inputMethodManager: InputMethodManager
        get() = AppContextHolder.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Whether the soft keyboard is up and taking text.
     */
    @JvmStatic
    fun isSoftInputAccepting(): Boolean = inputMethodManager.isAcceptingText

    @JvmStatic
    fun hideSoftKeyboard(view: View?) {
        view ?: return
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
