/*
 * Pairs each of the two methods with its lowercase string value.
 */
package com.oplus.aiunit.open.aigcmark.text.params

enum class TextMethod(val value: String) {
    TEXT_CHECK("text_check"),
    TEXT_MARK("text_mark");
}
