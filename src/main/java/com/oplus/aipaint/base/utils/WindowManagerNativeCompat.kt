/*
 * Manages one tiny overlay window built from a lazily created, transparent FrameLayout holding a
 * blank child view. addPlaceView attaches it to the window manager as a 1x1 application overlay
 * and reports through a callback posted to the main thread after a delay of 100. removePlaceView
 * detaches it. The view's parent tells whether it is already attached, so repeated adds don't
 * attach it twice.
 */
package com.oplus.aipaint.base.utils

import android.content.Context
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.AppLogger
import com.oplus.aipaint.common.utils.TaskScheduler

object WindowManagerNativeCompat {
    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance get() = this

    // 使用惰性初始化
    private val windowManager by lazy {
        AppContextHolder.getApplicationContext().getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    }

    /**
     * A single view is reused for every add and remove, so its attached state is read from its
     * parent.
     */
    private val placeView by lazy {
        val context = AppContextHolder.getApplicationContext()
        FrameLayout(context).apply {
            setBackgroundResource(android.R.color.transparent)
            addView(View(context))
        }
    }

    private fun notifyAddViewCallback(callBack: (Boolean) -> Unit) {
        AppLogger.logInfo("WindowManagerNativeCompat", "grantSlideBarType addView ")
        callBack(true)
    }

    private fun notifyAddedViewCallback(callBack: (Boolean) -> Unit) {
        AppLogger.logInfo("WindowManagerNativeCompat", "grantSlideBarType added view ")
        callBack(true)
    }

    /**
     * 添加放置视图到窗口管理器
     */
    fun addPlaceView(
        addWindow: Boolean = true, callBack: (Boolean) -> Unit
    ) {
        // With addWindow false, nothing is attached and the callback gets true right away on the
        // calling thread.
        if (!addWindow) {
            callBack(true)
            return
        }

        // A null parent means the view is not currently in a window.
        if (placeView.parent == null) {
            val params = WindowManager.LayoutParams().apply {
                title = "ai_paint_window"
                width = 1
                height = 1
                gravity = 0
                format = PixelFormat.TRANSLUCENT
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                // XOR toggles the not-focusable bit in the default flags.
                flags = flags xor WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            }
            try {
                // If no window manager was obtained, this call is skipped and the callback still
                // receives true after the delay.
                windowManager?.addView(placeView, params)
                AppLogger.logDebug("WindowManagerNativeCompat", "grantSlideBarType addView")
                // Success is reported on the main thread after a delay of 100, while failure is
                // reported at once on the calling thread.
                TaskScheduler.postToMain(100){
                    notifyAddViewCallback(callBack)
                }
            } catch (e: Throwable) {
                AppLogger.logError("WindowManagerNativeCompat", "grantSlideBarType onFailure error ${e.message}")
                callBack(false)
            }
        } else {
            // The view is already attached, so the callback reports true after the same delay.
            TaskScheduler.postToMain(100){
                notifyAddedViewCallback(callBack)
            }
        }
    }

    /**
     * 移除放置视图
     */
    fun removePlaceView() {
        try {
            // Removing a view that isn't attached throws; that is caught and only logged, so
            // calling this twice is harmless.
            windowManager?.removeView(placeView)
        } catch (e: Throwable) {
            AppLogger.logError("WindowManagerNativeCompat", "removePlaceView onFailure")
        }
    }
}
