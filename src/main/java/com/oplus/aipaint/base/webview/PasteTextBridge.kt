/*
 * Holds one pending paste text. Kotlin sets it, and the JavaScript getter returns it and clears
 * it, so each value is read only once.
 */
package com.oplus.aipaint.base.webview

import android.webkit.JavascriptInterface

internal class PasteTextBridge {
    @Volatile
    private var pendingText: String? = null

    fun setPendingPasteText(text: String?) {
        pendingText = text
    }

    @JavascriptInterface
    fun getPendingPasteText(): String? {
        val text = pendingText
        pendingText = null
        return text
    }
}
