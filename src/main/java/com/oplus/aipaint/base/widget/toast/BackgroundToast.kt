/*
 * Shows a text toast by adding a ToastView straight to the WindowManager and removing it after a
 * delay. show() runs on the main coroutine scope. It passes the text to ToastView and adds the
 * view with params from createLayoutParams, unless the view is already attached. It then posts
 * dismissRunnable on a main-looper Handler. Calling show again while the toast is visible cancels
 * the pending dismissal and restarts the timer, without adding the view a second time.
 */
package com.oplus.aipaint.base.widget.toast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppLogger
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.view.inputmethod.OplusInputMethodManager
import kotlinx.coroutines.launch

class BackgroundToast(private val context: Context,
                      private var text: CharSequence?, private var duration: Int) {

    companion object {
        @JvmStatic
        fun create2(context: Context,charSequence: CharSequence? = null, duration: Int=0): BackgroundToast {
            return BackgroundToast(context, charSequence, duration)
        }
    }

    private val toastView: ToastView = ToastView(context)
    private var layoutParams: WindowManager.LayoutParams? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val icon = toastView.findViewById<ImageView>(R.id.toast_icon)
    private var windowManager: WindowManager? = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var visible = true

    /**
     * Removes the view only while it is still attached, so a second run does not reach removeView;
     * any exception is logged rather than thrown.
     */
    private val dismissRunnable = Runnable {
        runCatching {
            val attachedToWindow = toastView.isAttachedToWindow
            AppLogger.logDebug("BackgroundToast", "dismissRunnable: attachedToWindow = " + attachedToWindow)
            if (attachedToWindow) {
                windowManager?.run {
                    this.removeView(toastView)
                }
            }
        }.onFailure { e ->
            AppLogger.logError("BackgroundToast", "dismissRunnable: error ${e.message}")
        }
    }

    /**
     * Builds fresh params on each call and stores them in layoutParams. The bottom offset y lifts
     * the toast above the keyboard when its visible height is over 100 px, so a 600 px keyboard
     * gives y = 600 + dp_24. Otherwise y is dp_64 in landscape (width > height) or dp_88 in
     * portrait, plus the navigation bar height.
     */
    private fun createLayoutParams(): WindowManager.LayoutParams? {
        layoutParams = WindowManager.LayoutParams()
        layoutParams?.type = 2038
        layoutParams?.format = 1
        layoutParams?.width = -2
        layoutParams?.height = -2
        layoutParams?.flags = 8
        layoutParams?.gravity = Gravity.BOTTOM

        val size: Size = ScreenUtils.getRealScreenSize(context)
        val isLand = size.width > size.height
        val marginBottom: Int = context.resources.getDimensionPixelOffset(if (isLand) R.dimen.dp_64 else R.dimen.dp_88)

        val finalY: Int
        if (layoutParams != null) {
            val keyBoardHeight = OplusInputMethodManager.getInstance()
                .getInputMethodWindowVisibleHeight(ScreenUtils.getDisplayWindowContext(context.applicationContext))
            finalY = if (keyBoardHeight > 100) {
                keyBoardHeight + context.resources.getDimensionPixelOffset(R.dimen.dp_24)
            } else {
                marginBottom + ScreenUtils.getNavigationBarHeight()
            }
            layoutParams!!.y = finalY
            AppLogger.logDebug("BackgroundToast", "createLayoutParams: height: " + finalY + ", keyBoardHeight = " + keyBoardHeight)
        }
        layoutParams?.windowAnimations = android.R.style.Animation_Toast
        return layoutParams
    }


    fun show() {
        CoroutineScopes.instance.getMainScope().launch {
            toastView.setToastText(text)
            icon.visibility = if (visible) View.VISIBLE else View.GONE
            // Clears every pending callback on this handler, including an earlier dismissRunnable,
            // so the delay below counts from this call.
            handler.removeCallbacksAndMessages(null)
            runCatching {
                // An attached toast keeps its window and only gets the new text and a new timer.
                if (!toastView.isAttachedToWindow) {
                    windowManager?.addView(toastView, createLayoutParams())
                }
            }.onFailure { e ->
                AppLogger.logError("BackgroundToast", "show: error ${e.message}")
            }
            handler.postDelayed(dismissRunnable, if (duration == Toast.LENGTH_LONG) 3500L else 2000L)
        }

    }
}
