/*
 * Writes an AIGC-marked copy of an exported file into a cache file and, when marking succeeds,
 * points the export status at that copy before reporting the outcome.
 */
package com.oplus.aipaint.chart.background

import android.net.Uri
import app.bridge.ExportStatus
import com.oplus.aipaint.base.aiunit.AigcMarkHelper
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.chart.export.ExportHelper
import com.oplus.aipaint.common.utils.AppContextHolder
import java.io.File

internal fun addAigcMark(tempFile: File, status: ExportStatus, callback: (Boolean) -> Unit) {
    val file = ExportHelper.getAIGCCacheFile(tempFile.nameWithoutExtension, status.filetype)
    // A leftover cache file with the same name and type is removed before the marked output is
    // written to it.
    if (file.exists()) {
        file.delete()
    }
    val uri: Uri? = FileProviderUtils.convertFileToUri(file)
    AigcMarkHelper().markAigc(
        AppContextHolder.applicationContext,
        status.isImageFile,
        tempFile.name,
        status.result,
        uri
    ) {
        // Finished mirrors the success flag; on failure result keeps its earlier value.
        status.isFinished = it
        if (it) {
            status.result = uri
        }
        callback.invoke(it)
    }
}
