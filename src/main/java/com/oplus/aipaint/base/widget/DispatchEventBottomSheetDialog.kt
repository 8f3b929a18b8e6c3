/*
 * A bottom sheet dialog that times how long it stays visible, reports show and exposure through an
 * optional listener, forwards system back gestures to a caller-set callback, and matches the
 * status-bar icon colour to dark mode. show stamps the timer start and registers the back
 * callback. dismiss unregisters that callback and, if a start was stamped, stamps the end and
 * reports the elapsed value.
 */
package com.oplus.aipaint.base.widget

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowInsetsController
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.aipaint.base.datatrack.DataTrackReporter
import com.oplus.aipaint.common.utils.LogUtils2
import utils.DarkModeUtils

class DispatchEventBottomSheetDialog(
    context: Context,
    theme: Int
) : COUIBottomSheetDialog(context, theme) {

    private val tempRect = Rect()

    private var exposureListener: ExposureListener? = null

    private val exposureTimer = DataTrackReporter.DurationTimer()

    private var gestureCallback: (() -> Unit)? = null
    /**
     * One instance is both registered and unregistered. gestureCallback is read only when back
     * fires, so it can be set after show.
     */
    private val backCallback: OnBackInvokedCallback = OnBackInvokedCallback { gestureCallback?.invoke() }

    override fun dismiss(isPerformAnim: Boolean) {
        super.dismiss(isPerformAnim)
        onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backCallback)
        // A start of 0 means show never ran, so only the dismiss is logged.
        if (exposureTimer.start > 0) {
            exposureTimer.end = SystemClock.elapsedRealtime()
            val pageExposureTime = exposureTimer.takeElapsedSeconds()
            LogUtils2.logDebugLazy("DispatchEventBottomSheetDialog") { "dismiss: $isPerformAnim pageExposureTime: $pageExposureTime" }
            exposureListener?.onPageExposed(pageExposureTime)
        } else {
            LogUtils2.logDebugLazy("DispatchEventBottomSheetDialog") { "dismiss: $isPerformAnim" }
        }
    }
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return super.dispatchTouchEvent(event)
    }

    fun setGestureCallback(gestureCallback: () -> Unit) {
        this.gestureCallback = gestureCallback
    }

    fun setExposureListener(listener: ExposureListener?) {
        exposureListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In dark mode the light-status-bar flag is cleared, giving light icons; otherwise it is
        // set, giving dark icons.
        if (DarkModeUtils.isDarkMode(context)) {
            window?.insetsController?.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        } else {
            window?.insetsController?.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        }
    }

    override fun show() {
        super.show()
        exposureTimer.start = SystemClock.elapsedRealtime()
        LogUtils2.logDebugLazy("DispatchEventBottomSheetDialog") { "show pagePageExposureTime: $exposureTimer" }
        exposureListener?.onShown()

        // 导航栏返回键注册
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
            backCallback
        )
    }

    companion object

    /**
     * onShown follows show; onPageExposed receives the value from takeElapsedSeconds on dismiss.
     */
    interface ExposureListener {
        fun onShown()
        fun onPageExposed(exposureTime: Long)
    }
}
