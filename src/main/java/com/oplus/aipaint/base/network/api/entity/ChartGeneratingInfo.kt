/*
 * Holds one chart generation task as Gson reads it from snake_case JSON keys, plus helpers that
 * interpret it. The integer status is compared against the companion codes. The image's style
 * options are picked from imageList by matching subcategory. The title is pulled from the
 * free-form metadata by turning it into JSON text with toJson3 and reading its title key.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.oplus.aipaint.common.utils.toJson3
import org.json.JSONObject

@Keep
data class ChartGeneratingInfo(
    @SerializedName("id") val id: String,
    @SerializedName("status") val status: Int,
    @SerializedName("percentage_min") val percentageMin: Int,
    @SerializedName("percentage_max") val percentageMax: Int,
    @SerializedName("category") val category: String,
    @SerializedName("subcategory") val subcategory: String,
    @SerializedName("suggest_category") val suggestCategory: List<String>?,
    @SerializedName("style_options") val styleOptions: ChartStyleOption?,
    @SerializedName("metadata") val metadata: Any?,
    @SerializedName("images") val imageList: List<ImageItem>?,
    @SerializedName("delete_at") val deleteAt: Long?,
    @SerializedName("estimated_finish_time") val estimatedFinishTime: Int?,
    @SerializedName("limit") val limit: Int?,
    @SerializedName("is_cache_data") val isCacheData: Boolean = false
) {
    /**
     * Status codes compared against status; there is no constant for 5, so that value counts as
     * neither failed nor complete in these helpers.
     */
    companion object {
        const val STATUS_WAITING = 0
        const val STATUS_GENERATE_DETECTION = 1
        const val STATUS_GENERATE_EXTRACT = 2
        const val STATUS_GENERATE_PREVIEW = 3
        const val STATUS_GENERATE_COMPLETE = 4
        const val STATUS_RENDER_COMPLETE = 6
        const val STATUS_GENERATE_FAILED = -1
    }

    // Style options of the first image whose subcategory matches this one.
    val imageStyleOptions: ImageStyleOptions?
        get() {
            // The return inside apply exits the getter itself, so the loop stops at the first
            // match; a null imageList or no match falls through to null.
            imageList?.apply {
                for (image in this) {
                    if (image.subcategory == subcategory) {
                        return image.styleOptions
                    }
                }
            }
            return null
        }

    fun isFailed(): Boolean {
        return status == STATUS_GENERATE_FAILED
    }

    /**
     * True only for 4, so a status of STATUS_RENDER_COMPLETE (6) returns false here.
     */
    fun isGenerateComplete(): Boolean {
        return status == STATUS_GENERATE_COMPLETE
    }

    // "title" field of the metadata serialized as JSON; null if missing or unparsable.
    val title: String?
        get() {
            metadata ?: return null
            return runCatching { JSONObject(metadata.toJson3()).getString("title") }.getOrNull()
        }
}
