/*
 * Contract that reports whether the chart flow can be launched directly.
 */
package com.oplus.aipaint.chart

interface IChartService {
    fun canLaunchDirectly(): Boolean
}
