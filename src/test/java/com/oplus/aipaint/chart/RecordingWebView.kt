package com.oplus.aipaint.chart

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Keeps every script the app evaluates in a page (the framework shadow keeps the last one only). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val scripts = mutableListOf<Pair<String, ValueCallback<String>?>>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script to callback
        super.evaluateJavascript(script, callback)
    }

    /** The page's answer to the last instruction [ins] sent to it. */
    fun answer(ins: String, result: String) {
        scripts.last { it.first.startsWith("executeNativeInstruction('$ins'") }.second!!.onReceiveValue(result)
    }

    fun sent(ins: String): List<String> = scripts.map { it.first }.filter { it.startsWith("executeNativeInstruction('$ins'") }
}
