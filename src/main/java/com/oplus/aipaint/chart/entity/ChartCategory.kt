/*
 * Maps each top-level chart category to the string type it carries.
 */
package com.oplus.aipaint.chart.entity

enum class ChartCategory(val type: String) {
    STANDARD("standard_chart"),  //标准图表的父类型
    TEXT("text"), //文字推理的父类型
    TEXT_ARROW("text_arrow"), // 文字与箭头的关联图的父类型
    DIAGRAM("diagram") //层级的父类型
}
