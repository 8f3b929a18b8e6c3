/*
 * Manufacturers that can be named when adding a mark, each with a lowercase code.
 */
package com.oplus.aiunit.open.aigcmark.text.params

/**
 * 添加AIGC标识时的厂商
 *
 */
enum class TextMarkManufacturer(val value: String) {
    OPPO("oppo"),

    ONEPLUS("oneplus"),

    REALME("realme")
}
