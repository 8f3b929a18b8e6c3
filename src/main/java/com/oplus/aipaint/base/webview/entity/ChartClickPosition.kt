/*
 * Four float edges of a clicked rectangle; @Keep preserves the field names.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class ChartClickPosition(
    val left: Float,
    val top: Float,
    val bottom: Float,
    val right: Float
)
