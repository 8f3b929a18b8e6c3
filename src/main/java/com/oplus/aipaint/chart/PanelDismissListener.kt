/*
 * When invoked, sets the chart view model's showing-login flag to true.
 */
package com.oplus.aipaint.chart

class PanelDismissListener(private val fragment: ChartStyleEditFragment) : () -> Unit {
    override fun invoke() {
        fragment.getChartViewModelOf().setShowingLogin(true)
    }
}
