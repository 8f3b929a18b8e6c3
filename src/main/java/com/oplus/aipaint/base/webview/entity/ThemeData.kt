/*
 * Bundles theme color, a dark-color flag, a right-to-left flag and font scale.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class ThemeData(val themeColor: String, val isDarkColor: Boolean, val isRtl: Boolean, val fontScale: Float)
