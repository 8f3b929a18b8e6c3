/*
 * Holds a chart theme read by Gson, with separate light and dark color lists and options for one
 * category and subcategory.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChartTheme(
    var category: String,
    var subcategory: String,
    @SerializedName("light_colors")
    var lightColors: List<ThemeColors>,
    @SerializedName("dark_colors")
    var darkColors: List<ThemeColors>,
    @SerializedName("hand_color_enable")
    var enableHandColor: Boolean,
    @SerializedName("svg_url")
    var previewSvgUrl: String? = "",
    var previewSvgFilePath: String? = "",
    @SerializedName("light_options")
    var lightThemeOptions: ThemeOptions?,
    @SerializedName("dark_options")
    var darkThemeOptions: ThemeOptions?
)
