/*
 * Holds a chart theme's category, subcategory, hand-color flag and its light and dark palettes.
 * Only the two palettes have public getters.
 */
package com.oplus.aipaint.chart

import com.oplus.aipaint.base.network.api.entity.ThemeColors

data class ChartThemeItem(
    private val themeCategory: String,
    private val themeSubcategory: String,
    private val lightColors: ThemeColors,
    private val darkColors: ThemeColors,
    private val enableHandColor: Boolean
) {
    fun getDarkColors(): ThemeColors {
        return darkColors
    }

    fun getLightColors(): ThemeColors {
        return lightColors
    }
}
