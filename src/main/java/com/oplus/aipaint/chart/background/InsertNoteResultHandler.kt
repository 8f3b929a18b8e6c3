/*
 * Handles a boolean result of inserting into a note. On false it falls back to copying the export
 * result to the clipboard, which sets status 5 or clears the result, and it always posts the
 * status afterwards.
 */
package com.oplus.aipaint.chart.background

import app.bridge.ExportStatus
import com.oplus.aipaint.base.utils.ShareImageUtils

internal class InsertNoteResultHandler(
    private val status: ExportStatus,
    private val manager: ChartGenerateManager
) : (Boolean) -> Unit {

    override fun invoke(flag: Boolean) {
        if (!flag) {
            val copyUri = ShareImageUtils.copyImageToClipboard(status.result)
            if (copyUri) {
                status.status = 5
            } else {
                status.result = null
            }
        }
        manager.exportLive.postValue(status)
    }
}
