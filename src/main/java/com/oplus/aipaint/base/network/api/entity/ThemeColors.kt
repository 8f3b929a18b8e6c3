/*
 * Describes a theme colour set read from snake_case JSON keys, where equality ignores
 * previewColors.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ThemeColors(
    @SerializedName("single_color")
    val singleColor: Boolean,
    @SerializedName("colors")
    val colors: List<String>,
    @SerializedName("preview_colors")
    val previewColors: List<String>?
) {
    /**
     * Compares only colors and singleColor, so two sets that differ only in previewColors count as
     * equal. hashCode uses the same two fields to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ThemeColors) {
            colors == other.colors && singleColor == other.singleColor
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return 31 * singleColor.hashCode() + this.colors.hashCode()
    }
}
