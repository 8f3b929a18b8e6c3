/*
 * Puts one restored task on screen as the only, selected, successful result.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus

internal fun StylizationGenerateManager.applyEditModelTask(task: StylizationTask) {
    // Setting LiveData.value requires the main thread, so callers switch there first.
    getTaskListLive().value = mutableListOf(task)
    getSelectedTaskLive().value = task
    getGenerateStatus().value = TaskGenerateStatus.SUCCESS
}
