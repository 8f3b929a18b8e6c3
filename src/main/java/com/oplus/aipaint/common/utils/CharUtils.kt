/*
 * Single-character tests for CJK ideographs and ASCII punctuation; a null Char counts as not
 * Chinese.
 */
package com.oplus.aipaint.common.utils

object CharUtils {

    private val chineseRegex = Regex("[\\u3400-\\u4dbf\\u4e00-\\u9fff\\x{20000}-\\x{2fa1f}]")
    /**
     * Java's \p{Punct} is ASCII-only, so full-width marks such as "，" return false.
     */
    private val punctuationRegex = Regex("\\p{Punct}")

    @JvmStatic
    fun isChinese(c: Char?): Boolean {
        return c?.toString()?.matches(chineseRegex) == true
    }

    @JvmStatic
    fun isPunctuation(c: Char): Boolean {
        return c.toString().matches(punctuationRegex)
    }
}
