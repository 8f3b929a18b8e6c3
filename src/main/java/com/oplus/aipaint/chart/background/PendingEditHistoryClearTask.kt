/*
 * When run, sends the clear-edit-history native instruction with an empty JSON object to the
 * WebView renderer's chart data edit output.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.NativeInstruction

internal class PendingEditHistoryClearTask {
    suspend fun run() {
        WebViewRenderManager.executeNativeInstruction2(
            OutPutType.CHART_DATA_EDIT,
            NativeInstruction.CLEAR_EDIT_HISTORY.value, "{}"
        )
    }
}
