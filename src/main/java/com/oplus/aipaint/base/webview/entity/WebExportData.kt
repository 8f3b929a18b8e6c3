/*
 * Data record of an export's status code plus nullable payload, index, total, file name, type and
 * scene.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class WebExportData(
    val status: Int,
    val data: String?,
    val index: Number?,
    val total: Number?,
    val filename: String?,
    val filetype: String?,
    val scene: String?
)
