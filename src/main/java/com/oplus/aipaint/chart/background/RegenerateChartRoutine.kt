/*
 * Regenerates a chart for an existing generation record. It first resets the manager's progress
 * and generate state, then picks a theme style, builds a RegenerateChartRequest and passes it to
 * regenerateChart on the given scope, with onRegenerateSuccess and onRegenerateFailure as
 * callbacks. If the coroutine is cancelled, Retry and Export types write their original cache back
 * into the cache map, the current chart info and the live data, and the cancellation is rethrown.
 * Any other throwable ends in generateFailed(-1001, false) and is not rethrown.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.network.api.entity.ImageStyleOptions
import com.oplus.aipaint.base.network.api.request.RegenerateChartRequest
import com.oplus.aipaint.chart.repository.ChartStyleManager
import com.oplus.aipaint.common.utils.AppLogger
import com.oplus.aipaint.common.utils.toJson3
import com.oplus.aipaint.base.network.api.regenerateChart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import app.bridge.ChartGenerateType

/**
 * 重新生成图表
 */
internal suspend fun ChartGenerateManager.regenerateChartRoutine(
    scope: CoroutineScope,
    metadata: String?,
    isRegenerateMetadata: Boolean,
    type: ChartGenerateType,
    info: ChartGeneratingInfo,
    chartStyle: ChartThemeStyle? = null
) {
    try {
        AppLogger.logDebug("ChartGenerateManager", "regenerateChart metadata is null: ${metadata == null}")

        // The flag is true only when the existing metadata is reused, that is when
        // isRegenerateMetadata is false.
        regenerateFlag = !isRegenerateMetadata

        resetChartState()
        progress = -1f
        setGenerateState(type, 3, generateSource)
        showChartContentPageDefault()

        // When metadata is regenerated, a fresh style is always built from the subcategory's
        // theme. Otherwise an explicit chartStyle comes first, then the cached currentStyle for
        // that subcategory, then a fresh build. updateColorMode runs on whichever style is chosen,
        // before isDarkColor is read below.
        val themeStyle = if (isRegenerateMetadata) {
            val chartTheme = ChartStyleManager.getChartTheme(info.subcategory)
            buildChartStyle(chartTheme)
        } else {
            chartStyle
                ?: getChartCacheMap()[info.subcategory]?.currentStyle
                ?: run {
                    val chartTheme = ChartStyleManager.getChartTheme(info.subcategory)
                    buildChartStyle(chartTheme)
                }
        }.apply { updateColorMode() }

        val templateInfo = ChartStyleManager.getChartTemplate(info.subcategory)
        AppLogger.logWarn("ChartGenerateManager", "regenerateChart templateInfo is null:${templateInfo == null}")
        // An explicit metadata argument overrides info.metadata. When metadata is reused, one of
        // the two must be non-null; if both are null, generation fails with -1001 before any
        // request, tracking or cache clearing happens.
        val requestMetadata = metadata ?: info.metadata
        if (!isRegenerateMetadata && requestMetadata == null) {
            AppLogger.logWarn("ChartGenerateManager", "regenerateChart metadata is null")
            generateFailed(-1001, false)
            return
        }
        AppLogger.logWarn("ChartGenerateManager", "regenerateChart templateInfo:${templateInfo != null}")


        // Only the palette and background that match isDarkColor are sent, so the other colour set
        // stays null in the options.
        val styleOption = themeStyle.run {
            if (isDarkColor) {
                ImageStyleOptions(
                    darkColors = darkColors?.colors,
                    handColorEnable = isSketch,
                    bgColors = darkThemeOptions?.bgColor
                )
            } else {
                ImageStyleOptions(
                    lightColors = lightColors?.colors,
                    handColorEnable = isSketch,
                    bgColors = lightThemeOptions?.bgColor
                )
            }
        }
        AppLogger.logDebug("ChartGenerateManager", "regenerateChart styleOption:$styleOption")

        // Metadata is sent only when it is reused. Retry and Edit send an empty subcategory.
        // styleOptionAll is filled only for a Retry on a data-template subcategory.
        val request = RegenerateChartRequest(
            regenerateMetadata = isRegenerateMetadata,
            metadata = if (!isRegenerateMetadata) requestMetadata else null,
            subcategory = if (type is ChartGenerateType.Retry || type is ChartGenerateType.Edit) "" else info.subcategory,
            templateId = templateInfo?.templateId,
            styleOption = styleOption,
            styleOptionAll = if (type is ChartGenerateType.Retry && isDataTemplateSubcategory(info.subcategory)) estimatedTimeOf else null
        )

        // Tracking, cache clearing and setting the generating category and title happen only after
        // the request has been built and validated, so an early metadata failure leaves them
        // untouched.
        ChartTrack.trackGenerateBegin(imageInfoTrackParams, themeStyle.toJson3(), getCurrentDetailSubcategory(info))
        clearGenerateCache()
        setGeneratingCategory(info.category)
        setGeneratingTitle(info.subcategory)
        cancelJob.start()

        dataTrack.resetTimes()
        AppLogger.logDebug("ChartGenerateManager", "regenerateChart start:${info.id}")

        scope.regenerateChart(
            id = info.id,
            request = request,
            onSuccess = { response ->
                onRegenerateSuccess(response, isRegenerateMetadata, type, info, scope, themeStyle)
            },
            onFailure = { apiResponse -> onRegenerateFailure(apiResponse) }
        )
    } catch (e: CancellationException) {
        AppLogger.logDebug("ChartGenerateManager", "regenerateChart cancelled, restore original data")
        // Only Retry and Export carry an original cache to restore, and a null cache restores
        // nothing.
        when (type) {
            is ChartGenerateType.Retry -> {
                type.cache?.let { originalCache ->
                    getChartCacheMap()[info.subcategory] = originalCache
                    setCurrentChartInfo(originalCache.getChartInfo())
                    getCacheLive().postValue(originalCache)
                }
            }
            is ChartGenerateType.Export -> {
                type.cache?.let { originalCache ->
                    getChartCacheMap()[info.subcategory] = originalCache
                    setCurrentChartInfo(originalCache.getChartInfo())
                    getCacheLive().postValue(originalCache)
                }
            }
            else -> {}
        }
        // The cancellation is rethrown so that it propagates to the coroutine scope instead of
        // being handled as a generation failure.
        throw e
    } catch (e: Throwable) {
        // other failures are not rethrown
        AppLogger.logWarn("ChartGenerateManager", "regenerateChart failed: ${e.message}")
        generateFailed(-1001, false)
    }
}
