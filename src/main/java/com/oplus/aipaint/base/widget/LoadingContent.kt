/*
 * Three mutable strings and a fixed shimmer flag, kept through code shrinking by @Keep.
 */
package com.oplus.aipaint.base.widget

import androidx.annotation.Keep

@Keep
data class LoadingContent(
    var title: String,
    var onTitle: String,
    var onContent: String,
    val detailGradientShimmer: Boolean = false
)
