/*
 * Calls the manager's resetWhenTaskInterrupted with the fixed code -1002 and returns its result.
 */
package com.oplus.aipaint.stylization.manager

internal class QueryProgressResetBlock(
    private val manager: StylizationGenerateManager,
) {
    suspend operator fun invoke() = manager.resetWhenTaskInterrupted(-1002)
}
