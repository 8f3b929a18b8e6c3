/*
 * Switches to the main dispatcher and calls the manager's finishPreload for the task, suspending
 * until that call returns.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.entity.StylizationTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PreloadImageMainBlock(
    private val manager: StylizationGenerateManager,
    private val task: StylizationTask
) {
    suspend operator fun invoke() =
        withContext(Dispatchers.Main) {
            manager.finishPreload(task)
        }
}
