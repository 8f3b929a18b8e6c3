/*
 * Links a task id to full and preview image URLs and a nullable object key.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep

@Keep
data class StylizationThumbnail(
    val taskId: String,
    val imageUrl: String,
    val imagePreviewUrl: String,
    val objectKey: String?,
)
