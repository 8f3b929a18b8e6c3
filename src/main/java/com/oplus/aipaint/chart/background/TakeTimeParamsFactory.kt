/*
 * Each call returns a new TakeTimeParams built with its default constructor.
 */
package com.oplus.aipaint.chart.background

import com.oplus.aipaint.base.datatrack.TakeTimeParams

internal object TakeTimeParamsFactory{
    fun create(): TakeTimeParams{
        return TakeTimeParams()
    }
}
