/*
 * Pairs a stylized image's full and preview URLs with an optional object key, mapped from
 * snake_case JSON fields.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StylizationImageItem(
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("image_preview_url")
    val imagePreviewUrl: String,
    @SerializedName("object_key")
    val objectKey: String?
)
