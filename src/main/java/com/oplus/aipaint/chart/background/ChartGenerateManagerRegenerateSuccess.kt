/*
 * Handles a successful regeneration response. It applies the estimated finish time, passes status
 * 2 to metadata regeneration, then copies the metadata to every regenerate job, clears the
 * generating flag and starts rendering on the given scope. Single requests render one image. Other
 * types also gather finished images from other subcategories.
 */
package com.oplus.aipaint.chart.background

import app.bridge.ChartGenerateType
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.network.api.entity.ImageItem
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse
import com.oplus.aipaint.common.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles successful regeneration of chart.
 */
internal suspend fun ChartGenerateManager.onRegenerateSuccess(
    response: ChartGeneratingResponse,
    isRegenerateMetadata: Boolean,
    type: ChartGenerateType,
    info: ChartGeneratingInfo,
    scope: CoroutineScope,
    style: ChartThemeStyle
) {
    LogUtils.logDebug("ChartGenerateManager", "regenerateChart onSuccess:" + response.data?.id + " " + response.traceId)
    // A null data object returns after the log line, with no state changed.
    val rspData = response.data ?: return
    rspData.estimatedFinishTime?.let {
        val estimatedTime = it.toInt()
        // Sell mode or an estimate of zero or less passes -1; an estimate of 30 passes 30.
        skipRender(if (isSellMode() || estimatedTime <= 0) -1 else estimatedTime)
        LogUtils.logDebug("ChartGenerateManager", "regenerateChart estimatedTime: $errorDisplayJob")
    }
    // A missing status defaults to 1, so only an explicit 2 goes here; this path returns with the
    // generating flag still set.
    if ((response.data?.status ?: 1) == 2) {
        LogUtils.logDebug("ChartGenerateManager", "regenerateChart regenerateMetadata")
        regenerateMetadata(response.data?.id, isRegenerateMetadata)
        return
    }
    val imageList = rspData.imageList
    // Returning here skips setGenerating(false) below.
    if (imageList.isNullOrEmpty()) {
        LogUtils.logError("ChartGenerateManager", "regenerateChart imageList is null or empty")
        return
    }
    rspData.metadata?.let {
        // Every job receives the metadata, not only the current subcategory's job.
        regenerateJob.forEach { entry ->
            entry.value.updateMetadata(it)
        }
    }
    getDataTrack().generateTime = System.currentTimeMillis()
    setGenerating(false)
    updateImageList(type, rspData.status)
    if (type is ChartGenerateType.Single) {
        LogUtils.logDebug("ChartGenerateManager", "regenerateChart imageList: ${rspData.imageList?.size}")
        val subcategory = info.subcategory
        // The last image of this subcategory with status 4, or null if there is none.
        val defaultPaint = rspData.imageList?.lastOrNull { it.subcategory == subcategory && it.status == 4 }
        scope.launch {
            regenerateChartSingle(defaultPaint, rspData, response, style)
        }
    } else {
        val currentSubcategory = info.subcategory
        LogUtils.logDebug("ChartGenerateManager", "regenerateChart currentGeneratingSubcategory: $currentSubcategory")
        val defaultPaint = rspData.imageList?.lastOrNull { it.subcategory == currentSubcategory && it.status == 4 }
        val derivePaints = arrayListOf<ImageItem>()
        rspData.imageList?.forEach {
            // Every status-4 image of the current subcategory is left out of derivePaints, not
            // only the one picked as defaultPaint.
            if (it.subcategory == currentSubcategory && it.status == 4) {
                // already handled above
            } else if (it.status == 4) {
                derivePaints.add(it)
            }
        }
        scope.launch {
            regenerateChartWithImages(defaultPaint, derivePaints, rspData, response, style)
        }
    }
}
