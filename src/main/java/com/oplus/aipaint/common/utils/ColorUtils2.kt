/*
 * Resolves the theme's container color, first wrapping a plain Context in a COUI-themed
 * ContextThemeWrapper. Also formats packed ARGB ints as rgba strings.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.graphics.Color
import android.view.ContextThemeWrapper
import com.support.appcompat.R
import theme.ThemeColorUtils

object ColorUtils2 {

    @JvmStatic
    fun getThemeBackgroundColor(context: Context): Int {
        val wrapContext: Context = wrapThemeContext(context)
        val themeContainerBgColor = ThemeColorUtils.getAttrColorString(
            wrapContext, com.support.appcompat.R.attr.couiColorContainerTheme
        )
        LogUtils2.logInfo(
            "ColorUtils",
            "getThemeBackgroundColor bgColor:$themeContainerBgColor"
        )
        // The attribute comes back as a color string that Color.parseColor decodes; a null result
        // uses the fixed fallback below.
        return if (themeContainerBgColor != null) {
            Color.parseColor(themeContainerBgColor)
        } else {
            // fallback when the theme attribute has no color
            26367 or Color.BLACK
        }
    }

    @JvmStatic
    private fun wrapThemeContext(context: Context): Context {
        // An existing ContextThemeWrapper is used as is and keeps its own theme.
        if (context is ContextThemeWrapper) {
            return context
        } else {
            val contextThemeWrapper = ContextThemeWrapper(
                context,
                R.style.Theme_COUI_Main
            )
            com.garberex.appcompat.theme.a_2.i().b(contextThemeWrapper)
            return contextThemeWrapper
        }
    }

    @JvmStatic
    fun colorToRgbaString(color: Int): String {
        // 解析RGBA各分量
        val alpha: Int = (color shr 24) and 255
        val red: Int = (color shr 16) and 255
        val green: Int = (color shr 8) and 255
        val blue: Int = color and 255

        return "rgba($red, $green, $blue,$alpha)"
    }
}
