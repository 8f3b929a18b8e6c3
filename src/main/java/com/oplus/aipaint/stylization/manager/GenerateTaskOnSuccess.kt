/*
 * Handles a successful generate request on the main dispatcher. If the response carries a task and
 * the manager's status is still RUNNING, it reports the task and trace ids, makes the task current
 * and starts querying progress.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.response.StylizationGenerateResponse
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 生成 成功
 */
internal suspend fun generateTaskOnSuccess(
    response: StylizationGenerateResponse,
    manager: StylizationGenerateManager
) {
    withContext(Dispatchers.Main) {
        val task = response.data
        if (task == null) {
            LogUtils2.logWarn(
                "StylizationGenerateManager",
                "generateStylizationImage:response.data is null"
            )
            return@withContext
        }
        val currentStatus: TaskGenerateStatus? = manager.getGenerateStatus().value
        LogUtils2.logInfo(
            "StylizationGenerateManager", "generateStylizationImage: " +
                    task.id + "," + response.traceId
        )
        // Any other status, including null, drops the returned task: nothing is reported, stored
        // or polled.
        if (currentStatus == TaskGenerateStatus.RUNNING) {
            manager.reportTaskIds(
                task.id,
                response.traceId ?: ""
            )
            //更新当前任务
            val liveCurrentTask = manager.getCurrentTaskLive()
            // Assigning value directly is allowed here because the block runs on the main
            // dispatcher.
            liveCurrentTask.value = task
            manager.startQueryProgress()
        }

    }
}
