/*
 * Holds the chart templates and themes read from the JSON keys templates and themes; version stays
 * "-1" when it is absent.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ChartStyle {
    @SerializedName("templates")
    var chartTemplate: MutableList<ChartTemplate> = arrayListOf()

    @SerializedName("themes")
    var chartTheme: MutableList<ChartTheme> = arrayListOf()

    var version = "-1"
}
