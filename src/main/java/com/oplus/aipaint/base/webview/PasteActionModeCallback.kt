/*
 * Replaces the WebView's selection menu with cut, copy and paste items whose actions run in page
 * JavaScript. Paste takes the first line of the clipboard's first item, trimmed, and stores it in
 * the PasteTextBridge kept for this WebView. A script then pulls the text through
 * window.AIPaintPasteBridge and inserts it with insertText. Copy runs execCommand copy. Cut first
 * reads the selection, then writes it to the clipboard and deletes it from the page.
 */
package com.oplus.aipaint.base.webview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import org.json.JSONArray

class PasteActionModeCallback(private val webView: WebView) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        if (menu == null) return false
        addPasteMenuItems(menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        if (menu == null) return true
        // Clearing first keeps repeated prepare calls from duplicating items and drops any default
        // entries.
        menu.clear()
        addPasteMenuItems(menu)
        return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        if (item == null) return false
        when (item.itemId) {
            android.R.id.paste -> {
                val clipboard = webView.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = clipboard?.primaryClip
                val pasteText = if (clip != null && clip.itemCount > 0) {
                    // For example, clipboard text "  12.5 \nabc" becomes "12.5". An empty
                    // clipboard or an item without text gives "", and nothing is pasted.
                    clip.getItemAt(0).text?.toString()?.lineSequence()?.firstOrNull()?.trim().orEmpty()
                } else {
                    ""
                }
                if (pasteText.isNotEmpty()) {
                    // The bridge is looked up in bridges for this WebView, and if it is missing,
                    // installPasteBridge adds one first.
                    val bridge = bridges[webView]
                        ?: installPasteBridge(webView).let { bridges[webView]!! }
                    bridge.setPendingPasteText(pasteText)
                    // The text travels through the bridge instead of inside the script, so it
                    // needs no escaping. The getter clears the text, so each value is inserted
                    // once.
                    val js = "(function(){ " +
                            "var t = window.AIPaintPasteBridge.getPendingPasteText(); " +
                            "if(t) document.execCommand('insertText', false, t); })()"
                    webView.evaluateJavascript(js, null)
                }
            }

            android.R.id.copy -> {
                webView.evaluateJavascript("document.execCommand('copy')", null)
            }

            android.R.id.cut -> {
                // The callback receives the selection as a JSON-encoded string, and it runs after
                // mode.finish below.
                webView.evaluateJavascript("(function(){ return window.getSelection().toString(); })()") { result ->
                    cutSelectionToClipboard(result)
                }
            }

            else -> return false
        }
        // Every handled item closes the action mode; unknown items return false and leave it open.
        mode?.finish()
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        // no-op
    }

    private fun addPasteMenuItems(menu: Menu) {
        menu.add(Menu.NONE, android.R.id.cut, Menu.NONE, android.R.string.cut)
        // Menu.NONE is 0, so the order values are 0, 1 and 2: cut, copy, paste.
        menu.add(Menu.NONE, android.R.id.copy, Menu.NONE + 1, android.R.string.copy)
        menu.add(Menu.NONE, android.R.id.paste, Menu.NONE + 2, android.R.string.paste)
    }

    private fun cutSelectionToClipboard(result: String?) {
        val text = parseJsString(result)
        if (text.isNullOrEmpty()) return
        val clipboard = webView.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText(null, text))
        webView.evaluateJavascript("document.execCommand('delete')", null)
    }

    private fun parseJsString(jsValue: String?): String? {
        if (jsValue.isNullOrBlank()) return null
        return try {
            // Wrapping the value in brackets lets JSONArray decode a JSON string literal. For
            // example, "a\nb" in quotes becomes a, newline, b. Malformed input gives null.
            val arr = JSONArray("[$jsValue]")
            arr.getString(0)
        } catch (_: Exception) {
            null
        }
    }
}
