/*
 * Chart data editing WebView that installs the paste bridge at construction and replaces any
 * requested text action mode callback with its own PasteActionModeCallback, ignoring the callback
 * passed in.
 */
package com.oplus.aipaint.base.webview

import android.content.Context
import android.view.ActionMode

class ChartDataEditWebView(context: Context) : CustomWebView(context) {

    init {
        installPasteBridge(this)
    }

    private val actionModeCallback = PasteActionModeCallback(this)

    override fun startActionMode(callback: ActionMode.Callback): ActionMode? =
        super.startActionMode(actionModeCallback)

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? =
        super.startActionMode(actionModeCallback, type)
}
