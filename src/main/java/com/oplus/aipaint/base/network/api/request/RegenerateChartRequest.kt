/*
 * Gson request body for chart regeneration, pairing a regenerate-metadata flag with metadata,
 * subcategory and style choices.
 */
package com.oplus.aipaint.base.network.api.request

import com.google.gson.annotations.SerializedName
import com.oplus.aipaint.base.network.api.entity.ImageStyleOptions

/**
 * Unlike ExportRequest, templateId has no default and must be passed, even as null.
 */
data class RegenerateChartRequest(

    @SerializedName("regenerate_metadata")
    val regenerateMetadata: Boolean,

    @SerializedName("metadata")
    val metadata: Any?,

    @SerializedName("subcategory")
    val subcategory: String,

    @SerializedName("template_id")
    val templateId: Int?,

    @SerializedName("style_options")
    val styleOption: ImageStyleOptions,

    @SerializedName("style_options_all")
    val styleOptionAll: HashMap<String, ImageStyleOptions>?
)
