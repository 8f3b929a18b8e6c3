/*
 * Gson-mapped truncation settings: a truncate flag and character limits for title, table text,
 * table numbers and outline text.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to null, so a missing key reads as null.
 */
@Keep
data class TruncateInfo(
    @SerializedName("is_truncate")
    val isTruncate: Boolean? = null,
    @SerializedName("title_truncate_chars")
    val titleTruncateChars: Int? = null,
    @SerializedName("table_text_truncate_chars")
    val tableTextTruncateChars: Int? = null,
    @SerializedName("table_num_truncate_chars")
    val tableNumTruncateChars: Int? = null,
    @SerializedName("outline_text_truncate_chars")
    val outlineTextTruncateChars: Int? = null
)
