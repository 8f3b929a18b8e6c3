/*
 * Sends chart data to the web preview as an update instruction. It clears the fragment's pending
 * copy first, so that copy is not sent a second time once the page reports ready.
 */
package com.oplus.aipaint.chart

import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.NativeInstruction
import com.oplus.aipaint.chart.entity.ChartH5Data

internal fun ChartStyleEditFragment.sendPendingH5Data(data: ChartH5Data) {
    setH5Data(null)
    WebViewRenderManager.instance.executeNativeInstruction2(
        OutPutType.CHART_STYLE_PREVIEW,
        NativeInstruction.UPDATE_DATA.value,
        data
    )
}
