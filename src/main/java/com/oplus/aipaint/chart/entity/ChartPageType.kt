/*
 * Lists the three page kinds: chart content, style editing, data editing.
 */
package com.oplus.aipaint.chart.entity

enum class ChartPageType {
    TYPE_CHART_CONTENT,
    TYPE_STYLE_EDIT,
    TYPE_DATA_EDIT
}
