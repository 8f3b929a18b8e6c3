/*
 * Describes a text range from start to end with its current and original background color as ints;
 * equality and hashing compare all four fields, as the generated data class members would.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep

/**
 * 颜色富文本片段，用于表示不同颜色标识的富文本区段
 * 核心属性：文本范围、背景色、原始背景色
 */
@Keep
data class ColorTextSegment(
    val start: Int,
    val end: Int,
    val backgroundColor: Int,
    val originalBgColor: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorTextSegment) return false

        if (start != other.start) return false
        if (end != other.end) return false
        if (backgroundColor != other.backgroundColor) return false
        if (originalBgColor != other.originalBgColor) return false

        return true
    }

    /**
     * Combines the fields in declaration order with the usual factor of 31.
     */
    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + originalBgColor.hashCode()
        return result
    }
}
