/*
 * Returns a callback that routes a finished download's export status by scene: insert loads it,
 * share sends it, copy puts it on the clipboard, and any other scene posts it to exportLive.
 */
package com.oplus.aipaint.chart.background

import app.bridge.ExportStatus
import com.oplus.aipaint.base.utils.ShareImageUtils
import com.oplus.aipaint.common.utils.LogUtils2

/**
 * 图片下载成功回调
 */
internal fun ChartGenerateManager.downloadSuccessCallback(
    scene: String,
    downloadResult: ExportStatus
) = { success: Boolean ->
    when (scene) {
        "insert" -> loadType(downloadResult)
        "share" -> sendExportStatus(downloadResult)
        "copy" -> {
            val insertSuccess = ShareImageUtils.copyImageToClipboard(downloadResult.result)
            // Copy posts the status only after a successful clipboard write.
            if (insertSuccess) {
                exportLive.postValue(downloadResult)
            } else {
                LogUtils2.logWarn("ChartGenerateManager", "downloadSuccess SCENE_COPY error")
            }
        }

        else -> exportLive.postValue(downloadResult)
    }
}
