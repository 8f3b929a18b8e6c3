/*
 * Delegates the server-driven chart style refresh to ChartStyleManager.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.chart.repository.ChartStyleManager

internal suspend fun updateChartStyleFromServer() {
    ChartStyleManager.updateChartStyleFromServer()
}
