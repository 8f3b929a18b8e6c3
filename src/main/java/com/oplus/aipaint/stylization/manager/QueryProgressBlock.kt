package com.oplus.aipaint.stylization.manager

private class QueryProgressBlock(
    private val manager: StylizationGenerateManager,
) {
    suspend operator fun invoke() = manager.runQueryStylizationTask()
}
