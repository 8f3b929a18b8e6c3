/*
 * Advances the manager's simulated progress, then publishes a Generating state carrying the
 * updated progress value.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.background.GenerateState

internal class MockProgressStarter(
    private val manager: StylizationGenerateManager
) {

    suspend operator fun invoke() {
        // 模拟进度条
        manager.advanceMockProgress()
        manager.dispatchStateChange(GenerateState.Generating(manager.getProgressValue()))
    }
}
