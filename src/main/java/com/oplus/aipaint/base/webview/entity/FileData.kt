/*
 * Pairs a file name with its type; @Keep preserves the field names.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class FileData(
    val fileName: String,
    val fileType: String
)
