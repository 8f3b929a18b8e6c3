/*
 * Quit callback: a ticked box first stores a preference flag, and in every case the chart is quit,
 * its tasks are cancelled, its data is cleared, and all panels are force-closed.
 */
package com.oplus.aipaint.chart

import com.oplus.aipaint.common.utils.PrefUtil

internal class ChartFragmentToolbarCallback(
    private val fragment: ChartFragment,
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        if (isChecked) {
            PrefUtil.setValue("key_never_show_chart_quit", true)
        }
        fragment.chartViewModel.onChartQuit()
        fragment.chartViewModel.cancelTasks()
        fragment.chartViewModel.clearData()
        fragment.finishAllPanel(force = true)
    }
}
