/*
 * Sets up a window to draw edge to edge behind transparent status and navigation bars, choosing
 * light or dark bar icons from the dark-mode state, and estimates the navigation bar height from
 * the navigation-mode setting.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.graphics.Color
import android.provider.Settings
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.Window
import android.view.WindowManager

import darkmode.DarkModeUtils

/**
 * 系统栏工具类
 */

object SystemBarUtils {

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        // Gesture navigation gives 16 dp and any other mode gives 44 dp, converted to pixels by
        // CommonUtils.dpToPx.
        val height = if (isGestureNavigation(context)) 16f else 44f
        return CommonUtils.dpToPx(height)
    }

    /**
     * 设置窗口透明状态栏和导航栏，并适配暗黑模式
     */
    @JvmStatic
    fun setTransparentSystemBars(window: Window) {
        // Make both bars transparent
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because
        // the window must draw the bar backgrounds itself for the transparent colors set at the
        // end to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Let view take all the space
        window.decorView.apply {
            // This assignment replaces every earlier systemUiVisibility flag, so the light-bar
            // flags are applied afterwards on top of it.
            systemUiVisibility =
                (SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
        // 动态设置浅色模式下的SYSTEM_UI_FLAG_LIGHT_STATUS_BAR及SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR标志
        window.decorView.apply {
            val flag = if (DarkModeUtils.isDarkMode(window.context)) {
                // In dark mode both light-bar bits are masked out, giving light icons; otherwise
                // both are set, giving dark icons.
                systemUiVisibility and (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
            } else {
                systemUiVisibility or (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
            }
            systemUiVisibility = flag
        }
        // 关闭系统栏边框高亮
        window.setNavigationBarContrastEnforced(false)
        window.setNavigationBarColor(Color.TRANSPARENT)
        window.setStatusBarColor(Color.TRANSPARENT)
    }

    /**
     * 判断是否是手势导航
     */
    @JvmStatic
    fun isGestureNavigation(context: Context): Boolean {
        // Reads navigation_mode from secure settings, using 0 when it is unset, and counts only
        // the value 2 as gesture navigation.
        return Settings.Secure.getInt(
            context.getContentResolver(), "navigation_mode", 0
        ) == 2
    }
}
