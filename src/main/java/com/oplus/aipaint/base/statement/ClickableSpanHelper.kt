package com.oplus.aipaint.base.statement

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import app.text.link.HighlightableLinkSpan

/**
 * 给声明文案中的链接文字加上可点击的 Span
 * 链接文字与监听按下标一一对应，链接文字不在全文中时跳过
 */
object ClickableSpanHelper {

    /**
     * 链接点击回调，onSpanClick 默认转给 onClick
     */
    interface SpanClickListener {
        fun onClick() {}

        fun onSpanClick() {
            onClick()
        }
    }

    /**
     * 构建带链接的文案
     */
    @JvmStatic
    fun buildClickableText(
        context: Context,
        fullText: CharSequence,
        spanTexts: List<String>,
        listeners: List<SpanClickListener>,
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder(fullText)
        spanTexts.forEachIndexed { index, spanText ->
            val listener = listeners.getOrNull(index) ?: return@forEachIndexed
            val start = fullText.indexOf(spanText)
            if (spanText.isEmpty() || start < 0) return@forEachIndexed
            builder.setSpan(object : HighlightableLinkSpan(context) {
                override fun onClick(widget: View) {
                    super.onClick(widget)
                    listener.onSpanClick()
                }
            }, start, start + spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    @JvmStatic
    fun createClickableText(
        context: Context, fullText: CharSequence, spanTexts: List<String>, listeners: List<SpanClickListener>,
    ): CharSequence = buildClickableText(context, fullText, spanTexts, listeners)

    @JvmStatic
    fun applySpans(
        context: Context, fullText: CharSequence, spanTexts: List<String>, listeners: List<SpanClickListener>,
    ): CharSequence = buildClickableText(context, fullText, spanTexts, listeners)
}
