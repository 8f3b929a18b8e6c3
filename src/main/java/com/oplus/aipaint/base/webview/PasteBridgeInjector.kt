/*
 * Registers one PasteTextBridge per WebView as the JavaScript interface AIPaintPasteBridge; the
 * weak map skips repeat installs without keeping the views alive.
 */
package com.oplus.aipaint.base.webview

import android.webkit.WebView
import java.util.WeakHashMap

internal val bridges = WeakHashMap<WebView, PasteTextBridge>()

fun installPasteBridge(webView: WebView) {
    if (bridges[webView] == null) {
        val bridge = PasteTextBridge()
        webView.addJavascriptInterface(bridge, "AIPaintPasteBridge")
        bridges[webView] = bridge
    }
}
