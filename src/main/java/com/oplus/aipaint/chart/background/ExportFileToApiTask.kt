/*
 * Exports the manager's current chart as a file, either by copying an already rendered local image
 * or by requesting the export from the server API. run reads the current chart info, and if the
 * info or its id is missing it sends the initial status straight away. On the shortcut path it
 * copies the image into a cache file and hands a status of 4 to the manager. On the API path it
 * assembles style options and leaves success and failure to the manager's handlers.
 */
package com.oplus.aipaint.chart.background

import android.net.Uri
import app.bridge.ExportStatus
import com.oplus.aipaint.base.network.api.export
import com.oplus.aipaint.base.network.api.entity.Export
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.base.network.api.response.ExportResponse
import com.oplus.aipaint.base.network.api.request.ExportRequest
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.chart.entity.ChartSubcategory
import com.oplus.aipaint.chart.export.ExportHelper
import com.oplus.aipaint.chart.repository.ChartStyleManager
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope

internal class ExportFileToApiTask(
    private val scene: String,
    private val filetype: String,
    private val manager: ChartGenerateManager,
) {
    suspend fun run(scope: CoroutineScope) {
        // Starts as status 3. The same object is sent when the info is missing, filled in on the
        // shortcut path, or passed to the failure handler.
        val status = ExportStatus(3, scene, filetype = filetype)
        val currentInfo = manager.currentChartInfo
        val chartId = currentInfo?.id
        if (currentInfo == null || chartId == null) {
            manager.sendExportStatus(status)
            return
        }

        val firstImage = currentInfo.imageList?.firstOrNull()
        val localImageUri = firstImage?.localImageUri
        // The URI stays null unless the first image exists and has a local URI string.
        val uri = if (firstImage != null && localImageUri != null) {
            Uri.parse(localImageUri)
        } else {
            null
        }

        // Reuse the already rendered image instead of exporting it again through the API
        if (status.isImageFile && firstImage != null && currentInfo.subcategory == firstImage.subcategory && uri != null) {
            LogUtils2.logDebug(TAG, "exportFileToApi have image")
            // Sharing builds the file name from the title through ExportHelper with true passed.
            // Other scenes use the raw title, which may be null.
            val fileName = if (scene == "share") {
                ExportHelper.buildExportFileName(manager.currentChartInfo?.title, true)
            } else {
                manager.currentChartInfo?.title
            }
            val cacheFile = ExportHelper.getExportCacheFile(
                filename = fileName,
                fileType = filetype
            )
            FileProviderUtils.copyUriToFile(uri, cacheFile)
            val contentUri = FileProviderUtils.convertFileToUri(cacheFile)
            status.status = 4
            status.result = contentUri
            status.tempFile = cacheFile
            manager.handleExportStatus(status, scene)
            return
        }

        val styleIndex = currentInfo.subcategory
        val template = ChartStyleManager.getChartTemplate(styleIndex)
        // Prefers the style held by this subcategory's regenerate job and falls back to a style
        // built from the stored theme.
        val chartStyle = manager.regenerateJob[currentInfo.subcategory]?.currentStyle
            ?: run {
                val currentChartTheme = ChartStyleManager.getChartTheme(currentInfo.subcategory)
                manager.toChartThemeStyle(currentChartTheme)
            }

        // Only the colour set that matches dark or light mode is sent, together with its
        // background colour.
        val module = HashMap<String, Any?>()
        if (chartStyle.isDarkColor) {
            module["dark_colors"] = chartStyle.darkColors?.colors
            module["bg_colors"] = chartStyle.darkThemeOptions?.bgColor
        } else {
            module["light_colors"] = chartStyle.lightColors?.colors
            module["bg_colors"] = chartStyle.lightThemeOptions?.bgColor
        }
        module["hand_color_enable"] = chartStyle.isSketch
        // Pie charts always request the doughnut type and bar charts send their bar type. Other
        // subcategories add no chart type key.
        if (currentInfo.subcategory == ChartSubcategory.CHART_PIE.subType) {
            module["pie_chart_type"] = "doughnut"
        } else if (currentInfo.subcategory == ChartSubcategory.CHART_BAR.subType) {
            module["bar_chart_type"] = chartStyle.barChartType
        }
        // Taken before the request so that both handlers receive the same start time.
        val startTime = System.currentTimeMillis()
        val request = ExportRequest(
            fileType = filetype,
            subcategory = currentInfo.subcategory,
            styleOptions = module,
            metadata = currentInfo.metadata,
            templateId = template?.templateId
        )

        val onSuccess: suspend (ExportResponse) -> Unit = { manager.handleExportResponse(filetype, startTime, scene, it) }
        val onFailure: suspend (ApiResponse<Export>) -> Unit = { manager.handleExportFailure(filetype, startTime, status, it) }

        // Hands the chart id, the request and both callbacks to the export extension on the
        // caller's scope.
        scope.export(
            chartId,
            request,
            onSuccess,
            onFailure
        )
    }

    companion object {
        private const val TAG = "ChartGenerateManager"
    }
}
