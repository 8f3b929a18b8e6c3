/*
 * Builds a receivedBase64File log line only when it is invoked, as a function object. The filename
 * and base64 payload appear only as their lengths (or null), so their content never reaches the
 * log.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.webview.entity.WebExportData

class ReceivedBase64FileLog(
    private val data: WebExportData,
    private val base64: String?,
) : () -> String {
    override fun invoke(): String {
        return "receivedBase64File: " +
                "status = ${data.status}, index = ${data.index}, filename = ${
                    data.filename?.length
                }, filetype = ${data.filetype}" +
                ", scene = ${data.scene}, ${base64?.length}"
    }
}
