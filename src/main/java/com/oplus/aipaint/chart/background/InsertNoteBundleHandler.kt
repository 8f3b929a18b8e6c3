/*
 * Handles the Bundle result of inserting exported data into a note, then posts the export status
 * to the manager's live data.
 */
package com.oplus.aipaint.chart.background

import android.os.Bundle
import app.bridge.ExportStatus
import com.oplus.aipaint.base.utils.ShareImageUtils
import com.oplus.aipaint.common.utils.LogUtils2

internal class InsertNoteBundleHandler(
    private val status: ExportStatus,
    private val manager: ChartGenerateManager
) : (Bundle?) -> Unit {

    override fun invoke(result: Bundle?) {
        val errorCode = result?.getInt("code")
        LogUtils2.logInfo(TAG, "insertExportData insert result: $errorCode")
        // A null bundle or a non-zero code counts as failure. The result is then copied to the
        // clipboard, which sets status 5 if the copy succeeds or clears the result if it does not.
        if (errorCode == null || errorCode != 0) {
            val copyUri = ShareImageUtils.copyImageToClipboard(status.result)
            if (copyUri) {
                status.status = 5
            } else {
                status.result = null
            }
        }
        manager.exportLive.postValue(status)
    }

    companion object {
        private const val TAG = "ChartGenerateManager"
    }
}
