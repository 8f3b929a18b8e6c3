/*
 * Receives the outcome of an export file download and reports it to the chart generate manager. On
 * reset it sends the status it was built with, unchanged. On completion it turns the file into a
 * content URI and passes it on with status 4. Both paths stop early once the manager marks the
 * export cancelled.
 */
package com.oplus.aipaint.chart.background

import app.bridge.ExportStatus
import com.oplus.aipaint.base.network.download.EmptyDownloadListener
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.common.utils.LogUtils2
import java.io.File

class ExportDownloadCallback(
    private val manager: ChartGenerateManager,
    private val scene: String,
    private val filetype: String,
    private val status: ExportStatus,
) : EmptyDownloadListener() {

    /**
     * Treated as a failed download, so the constructor's status goes out unchanged.
     */
    override fun onReset() {
        if (manager.isExportCancelled) {
            LogUtils2.logWarn(TAG, "exportSuccess download fail cancel")
            return
        }
        LogUtils2.logDebug(TAG, "exportSuccess download fail")
        manager.sendExportStatus(status)
    }

    override fun onComplete(file: File) {
        LogUtils2.logDebug(TAG, "exportSuccess download success")
        if (manager.isExportCancelled) {
            LogUtils2.logWarn(TAG, "exportSuccess download complete cancel")
            return
        }
        val uri = FileProviderUtils.convertFileToUri(file)
        val exportStatus =
            ExportStatus(4, scene, file, uri, filetype)
        manager.handleExportStatus(exportStatus, scene)
    }

    companion object {
        private const val TAG = "ChartGenerateManager"
    }
}
