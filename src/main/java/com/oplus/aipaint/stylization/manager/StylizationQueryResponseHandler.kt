/*
 * Processes one polling result for a stylization task on the main thread. A result is logged and
 * dropped if it comes from a superseded query, has no data, or arrives when there is no current
 * task. A ready task stops progress, cancels polling, and gets the current prompt and two fixed
 * recommendations attached before being preloaded and reported. A faulted or invalid-prompt task
 * goes to the manager's failure path, and any other result replaces the current task value.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.network.api.response.StylizationGenerateResponse
import com.oplus.aipaint.common.utils.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StylizationQueryResponseHandler(
    private val queryNumber: Int,
    private val manager: StylizationGenerateManager
) {

    suspend operator fun invoke(response: StylizationGenerateResponse) {
        // Running on Main keeps these reads and writes of manager state and the LiveData value on
        // one thread.
        withContext(Dispatchers.Main) {
            // queryNumber is fixed at construction, so a mismatch with the manager's queryCount
            // means a newer query was started and this response is stale.
            if (queryNumber != manager.queryCount) {
                AppLogger.logWarn(
                    "StylizationGenerateManager",
                    "queryStylizationTask:$queryNumber,${manager.queryCount}"
                )
                return@withContext
            }
            val responseData = response.data
            if (responseData == null) {
                AppLogger.logWarn(
                    "StylizationGenerateManager",
                    "queryStylizationTask:response.data is null"
                )
                return@withContext
            }
            if (manager.getCurrentTaskLive().value == null) {
                AppLogger.logWarn(
                    "StylizationGenerateManager",
                    "queryStylizationTask:currentGeneratingTask is null"
                )
                return@withContext
            }
            if (responseData.isReady()) {
                AppLogger.logInfo(
                    "StylizationGenerateManager",
                    "queryStylizationTask:isReady:${responseData.id}"
                )
                // 任务完成
                manager.progressRunning = false
                manager.queryJob?.cancel()
                responseData.prompt = StylizationTaskPrompt().apply {
                    // Prefers inputTxt over prompt, and falls back to an empty string when both
                    // are null.
                    prompt = manager.getCurrentPrompt()?.inputTxt ?: (manager.getCurrentPrompt()?.prompt ?: "")
                    templateId = manager.getCurrentPrompt()?.inputTemplateId ?: manager.getCurrentPrompt()?.templateId
                }
                (responseData.recommendPrompts as? MutableList)?.add(manager.contextOf.getString(R.string.generating_more_imaginative_results))
                (responseData.recommendPrompts as? MutableList)?.add(manager.contextOf.getString(R.string.stylization_prompt_retain_all_details))
                responseData.traceId = response.traceId
                manager.preloadImage(responseData)
                manager.reportGenerateTrack(responseData.id, response.traceId.toString(), true, "", "")
            } else {
                // Faults and invalid prompts end the task, and anything else is treated as still
                // running.
                if (responseData.isFault() || responseData.isPromptInvalid()) {
                    // 任务失败
                    manager.generateTaskOnFailure(responseData, response.traceId)
                } else {
                    // 任务进行中
                    manager.getCurrentTaskLive().value = responseData
                }
            }
        }
    }
}
