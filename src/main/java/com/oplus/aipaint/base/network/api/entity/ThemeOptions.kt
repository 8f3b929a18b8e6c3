/*
 * Holds optional background colour strings read from the bg_colors JSON key, and stays null when
 * they are absent.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ThemeOptions(
    @SerializedName("bg_colors")
    var bgColor: List<String>? = null
)
