/*
 * Dismiss callback that marks the chart panel as dismissed in the fragment's view model.
 */
package com.oplus.aipaint.chart

internal class ChartFragmentItemClickDismiss(
    private val fragment: ChartFragment
) : () -> Unit {

    override fun invoke() {
        fragment.chartViewModel.setPanelDismissed(true)
    }
}
