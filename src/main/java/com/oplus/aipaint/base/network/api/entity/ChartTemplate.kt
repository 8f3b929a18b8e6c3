/*
 * Holds one chart template read by Gson; the JSON key dark_image_url fills imageUrl and
 * bright_image_url fills activeImageUrl.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChartTemplate(

    var id: Int,
    @SerializedName("name_i18ns")
    var nameI18n: List<Map<String, String>>,
    @SerializedName("dark_image_url")
    var imageUrl: String,
    @SerializedName("bright_image_url")
    var activeImageUrl: String,
    var subcategory: String
)
