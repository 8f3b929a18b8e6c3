/*
 * Asks the server to cancel the stylization task that is being generated, by its id, and only logs
 * the outcome.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.cancelStylizationTask
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope

/**
 * 取消当前[任务生成]：调用服务端api
 */
internal suspend fun cancelGeneratingTask(
    scope: CoroutineScope,
    currentGeneratingTask: StylizationTask
) {
    val taskId = currentGeneratingTask.id
    // Neither callback changes local state or tells the caller, so a failed cancel shows up only
    // as an error log with the response message.
    scope.cancelStylizationTask(taskId, onSuccess = {
        LogUtils2.logDebug("StylizationGenerateManager", "cancelGenerateTask:onSuccess")
    }, onFailure = { error: ApiResponse<Unit> ->
        val message = error.message
        LogUtils2.logError("StylizationGenerateManager", "cancelGenerateTask:" + message)
    })
}
