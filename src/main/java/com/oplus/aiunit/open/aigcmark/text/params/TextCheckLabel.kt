package com.oplus.aiunit.open.aigcmark.text.params

/**
 * value is the JSON integer that TextCheckLabelDeserializer matches.
 */
enum class TextCheckLabel(val value: Int) {
    FAILED(-1),//打标失败
    NOT(0),  // 非AIGC
    YES(1),  // AIGC
    MAYBE(2) // 疑似AIGC
}
