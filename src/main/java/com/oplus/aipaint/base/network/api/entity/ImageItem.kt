/*
 * Carries one template image entry read by Gson from snake_case JSON keys: preview and full URLs,
 * template and theme identifiers, optional style options and a status.
 */
package com.oplus.aipaint.base.network.api.entity

import com.google.gson.annotations.SerializedName

/**
 * Only localImageUri is mutable, so it can be filled in after construction.
 */
data class ImageItem(
    @SerializedName("image_preview_url")
    val imagePreviewUrl: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("subcategory")
    val subcategory: String,
    @SerializedName("template_id")
    val templateId: Int,
    @SerializedName("template_name")
    val templateName: String,
    @SerializedName("template_name_code")
    val templateNameCode: String,
    @SerializedName("theme_id")
    val themeId: String,
    @SerializedName("style_options")
    val styleOptions: ImageStyleOptions?,
    @SerializedName("status")
    val status: Int,
    var localImageUri: String?
)
