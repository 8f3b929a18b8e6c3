/*
 * Asks the fragment to close its panel when invoked with true; invoking it with false does
 * nothing.
 */
package com.oplus.aipaint.chart

class PanelVisibilityListener(private val fragment: ChartStyleEditFragment) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        if (visible) {
            fragment.callClosePanel()
        }
    }
}
