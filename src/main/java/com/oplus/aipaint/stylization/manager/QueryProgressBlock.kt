/*
 * Forwards to the manager's queryStylizationTask and returns its result unchanged.
 */
package com.oplus.aipaint.stylization.manager

internal class QueryProgressBlock(
    private val manager: StylizationGenerateManager,
) {
    suspend operator fun invoke() = manager.queryStylizationTask()
}
