/*
 * Request body for stylization generation, where Gson writes objectKey and templateId under
 * snake_case keys.
 */
package com.oplus.aipaint.base.network.api.request

import com.google.gson.annotations.SerializedName

data class StylizationGenerateRequest (
    @SerializedName("object_key") val objectKey: String,
    @SerializedName("template_id") val templateId: Int?,
    val prompt: String?,
    val watermark: Boolean
)
