/*
 * Reports whether the app is in a zoom window by reading the current zoom window state and
 * checking its type for 1 or 2; a null state yields false.
 */
package com.oplus.aipaint.base.utils

import com.oplus.zoomwindow.OplusZoomWindowManager

/**
 * 小窗支持判断逻辑
 */
object ZoomWindowUtils {
    /**
     * 当前小窗类型是否为 1 或 2
     */
    @JvmStatic
    fun isInZoomWindow(): Boolean {
        val windowMode = OplusZoomWindowManager.getInstance().currentZoomWindowState
        return windowMode?.windowType == 2 || windowMode?.windowType == 1
    }
}
