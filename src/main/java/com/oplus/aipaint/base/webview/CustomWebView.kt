/*
 * Wraps WebView keyboard input so that a "next" editor action on a page field is presented as
 * "go". When the soft keyboard then reports "go", the wrapper hides the keyboard and consumes the
 * action. onCreateInputConnection rewrites the EditorInfo, and HideKeyboardInputConnection
 * intercepts the action.
 */
package com.oplus.aipaint.base.webview

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView

/**
 * 将输入法的“下一项”动作改为“前往”，点击“前往”时收起软键盘。
 */
open class CustomWebView(context: Context) : WebView(context) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val baseConnection = super.onCreateInputConnection(outAttrs)
        val originImeOptions = outAttrs.imeOptions
        // Action 5 (NEXT) loses its bits to give 0, then GO (2) is OR-ed in. Flag bits above the
        // action mask keep their values.
        if ((originImeOptions and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
            outAttrs.imeOptions = (originImeOptions and EditorInfo.IME_ACTION_NEXT.inv()) or
                    EditorInfo.IME_ACTION_GO
        } else {
            // Other actions are kept as the page requested them.
            outAttrs.imeOptions = originImeOptions
        }
        // When WebView offers no connection, null is returned and no wrapper is made.
        return baseConnection?.let { HideKeyboardInputConnection(it, this) }
    }

    private class HideKeyboardInputConnection(
        target: InputConnection,
        private val webView: WebView
    ) : InputConnectionWrapper(target, false) {

        private fun hideSoftKeyboard() {
            val imm = webView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(webView.windowToken, 0)
        }

        /**
         * Every GO is consumed here, including a GO the page asked for itself, so the page never
         * receives it. Other actions go to the wrapped connection.
         */
        override fun performEditorAction(editorAction: Int): Boolean {
            if (editorAction == EditorInfo.IME_ACTION_GO) {
                hideSoftKeyboard()
                return true
            }
            return super.performEditorAction(editorAction)
        }
    }
}
