/*
 * Suspend block that forwards the export status captured at construction to the chart view model's
 * handler when run in a coroutine.
 */
package com.oplus.aipaint.chart

import app.bridge.ExportStatus
import kotlinx.coroutines.CoroutineScope

internal class ChartFragmentObserverExport(
    private val fragment: ChartFragment,
    private val exportStatus: ExportStatus,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.chartViewModel.handleExportStatus(exportStatus)
    }

}
