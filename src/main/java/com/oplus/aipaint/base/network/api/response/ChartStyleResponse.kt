/*
 * Chart style response whose getters unwrap the payload lists, returning a new empty ArrayList
 * when data or the list is null so callers never receive null.
 */
package com.oplus.aipaint.base.network.api.response

import com.oplus.aipaint.base.network.api.entity.ChartStyle
import com.oplus.aipaint.base.network.api.entity.ChartTemplate
import com.oplus.aipaint.base.network.api.entity.ChartTheme

class ChartStyleResponse : ApiResponse<ChartStyle>() {

    fun getChartTheme(): List<ChartTheme> {
        return data?.chartTheme ?: ArrayList()
    }

    fun getChartTemplate(): List<ChartTemplate> {
        return data?.chartTemplate ?: ArrayList()
    }
}
