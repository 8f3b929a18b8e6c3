/*
 * Polls the generation progress of one chart id and routes each reply. A reply with data first
 * updates the manager's category, subcategory, estimated finish time and status. It then does one
 * of three things: hands the finished images to completeGeneration, passes a failure to
 * handleQueryError, or waits and polls again. A failed request also goes to handleQueryError, so
 * both error paths share one handler.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ImageItem
import com.oplus.aipaint.base.network.api.queryChartGenerateProgress
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 查询出图进度：成功时处理生成结果或继续轮询，失败时执行错误处理
 */
internal suspend fun ChartGenerateManager.runChartProgressQuery(
    scope: CoroutineScope,
    id: String,
    isRegenerateMetadata: Boolean,
    themeMode: String,
) {
    // The first lambda receives replies that carry progress data, and the second receives failed
    // requests.
    scope.queryChartGenerateProgress(id, { res: ChartGeneratingResponse ->
        val requestId = res.traceId
        ChartTrack.trackGenerateContent(
            imageInfoTrackParams, imageInfoTrackParams?.inputContent, requestId
        )
        LogUtils2.logDebug(
            "ChartGenerateManager", "queryChartGenerateProgress onSuccess: ${res.data != null}"
        )
        val info = res.data
        info?.apply {
            LogUtils2.logDebugLazy("ChartGenerateManager", ChartProgressStatusLog(this))
            this@runChartProgressQuery.category = category
            this@runChartProgressQuery.setSubcategory(subcategory)
            LogUtils2.logDebugLazy("ChartGenerateManager", GeneratingSubcategoryLog(this@runChartProgressQuery))
            // The finish time is copied only when the reply has one, and it is stored as -1 in
            // sell mode.
            this.estimatedFinishTime?.let {
                this@runChartProgressQuery.estimatedFinishTime = if (isSellMode()) -1 else it
            }
            // The status is pushed to the manager before the branch below, so the UI state matches
            // this reply even while polling continues.
            updateChartStatus(
                status = this.status, errorMode = errorDisplayMode()
            )
            // 出图完成
            if (isGenerateComplete()) {
                uploadStartTime = 0
                dataTrack.generateTime = System.currentTimeMillis()
                /**
                 * 通过imageList中subcategory等于editingSubcategory找到当前生图结果，其余status = 4的为需要下载的组图
                 */
                var generatingImg: ImageItem? = null
                // An item whose subcategory equals editingSubcategory becomes the current result,
                // and the last such item wins. Other items with status 4 are queued for download,
                // but a matching item is never queued even if its status is 4.
                val otherImagesToDownload = mutableListOf<ImageItem>()
                    .apply {
                        imageList?.forEach { imageItem ->
                            if (imageItem.subcategory == editingSubcategory) {
                                generatingImg = imageItem
                            } else if (imageItem.status == 4) {
                                // 其它需要下载的组图
                                add(imageItem)
                            }
                        } }
                // 生图完成后，处理当前结果及其它组图
                scope.launch {
                    // Completion runs in its own coroutine, so this callback returns without
                    // waiting. this@apply passes this reply's data.
                    completeGeneration(generatingImg, otherImagesToDownload, this@apply, res, themeMode)
                }
            } else if (isFailed()) {
                LogUtils2.logError("ChartGenerateManager", "queryChartGenerateProgress isFailed: ${res.code}, id: $id")
                // 出图失败
                // 生成失败时，需要更新状态，执行生成错误时的逻辑
                handleQueryError(id, res.code, res.message, isRegenerateMetadata, themeMode)
            } else {
                // 轮询
                val delayMillis = calculatePollDelay()
                // Each poll suspends for the computed delay before it re-enters the query.
                delay(delayMillis)
                // 再次轮询
                pollChartGenerateProgress(id, isRegenerateMetadata, themeMode)
            }
        }
    }, { res: ApiResponse<ChartGeneratingInfo> ->
        val requestId = res.traceId
        // The request id is overwritten only when the failed reply carries a traceId.
        requestId?.let { imageInfoTrackParams?.requestId = it }
        LogUtils2.logError(
            "ChartGenerateManager",
            "queryChartGenerateProgress" +
                    " onFailure: ${res.code} ${res.message}, traceId: ${res.traceId}, id: $id"
        )
        // 请求出错
        handleQueryError(id, res.code, res.message, isRegenerateMetadata, themeMode)
    })
}
