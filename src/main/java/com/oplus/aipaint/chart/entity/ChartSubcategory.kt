/*
 * Maps each chart subcategory to its string subType; blank lines group them, and the existing
 * comments tie text-only and Gantt to text, timeline through unordered list to text-arrow,
 * architecture through diagram to hierarchy.
 */
package com.oplus.aipaint.chart.entity

enum class ChartSubcategory(val subType: String) {
    NONE_DATA_TABLE("none_data_table"),
    DATA_TABLE("data_table"),

    CHART_BAR("bar_chart"),
    CHART_LINE("line_chart"),
    CHART_PIE("pie_chart"),

    TEXT_ONLY("only_text"),  //文字推理
    CHART_CANTT("cantt_chart"), //二级分类为项目甘特图

    TIMELINE("timeline"), //文本箭头的二级分类 时间线
    ORDERED_LIST("ordered_list"), //有序列表
    CHART_MATRIX("matrix_chart"), //商业象限
    UNORDERED_LIST("unordered_list"), //乱序列表

    ARCHITECTURE_DIAGRAM("architecture_diagram"), // 层级的二级分类 组织架构图
    MIND_MAP("mind_map"), //思维导图
    DIAGRAM("diagram") //业务概念图
}
