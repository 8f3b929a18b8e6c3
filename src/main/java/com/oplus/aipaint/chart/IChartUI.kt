/*
 * Contract for opening the chart screen and for returning to the previous page.
 */
package com.oplus.aipaint.chart

import android.content.Context
import android.os.Bundle

interface IChartUI {
    fun startChartActivity(context: Context, data: Bundle)
    fun startPrePage(context: Context)
}
