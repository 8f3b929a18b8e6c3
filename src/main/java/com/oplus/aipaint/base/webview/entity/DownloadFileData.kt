/*
 * Pairs a download URL with a file name; @Keep preserves the field names.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class DownloadFileData(
    val url: String,
    val fileName: String
)
