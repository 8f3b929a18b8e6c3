/*
 * Shows toast messages from a string resource or from plain text, always on the main thread. Each
 * public entry point drops an id of -1 or empty text and then posts the work to the main thread
 * through TaskScheduler. The private workers first cancel the toast held in currentToast. If the
 * soft keyboard is accepting input, they show a BackgroundToast instead. Otherwise they build a
 * platform Toast whose view is replaced by a ToastView. Only the platform toast is kept in
 * currentToast, so a later call never cancels a BackgroundToast.
 */
package com.oplus.aipaint.base.widget.toast

import android.annotation.SuppressLint
import android.widget.Toast
import com.oplus.aipaint.base.utils.SoftKeyboardUtil
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.TaskScheduler
import kotlin.jvm.JvmStatic

object ToastUtils {

    /**
     * The last platform toast shown, kept so the next call can cancel it; it is read and written
     * only inside main-thread posts.
     */
    private var currentToast: Toast? = null

    @JvmStatic
    fun showToast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        // -1 is treated as "no message", so nothing is posted.
        if (resId == -1) {
            return
        }
        TaskScheduler.postToMain {
            showResToast(resId, duration)
        }
    }

    @JvmStatic
    fun showText(content: String, duration: Int = Toast.LENGTH_SHORT) {
        if (content.isEmpty()) {
            return
        }
        TaskScheduler.postToMain {
            showTextToast(content, duration)
        }
    }

    // The names most callers use: show(text|resId) and showToast(text).
    @JvmStatic
    fun showToast(content: String, duration: Int = Toast.LENGTH_SHORT) = showText(content, duration)

    @JvmStatic
    fun show(content: String, duration: Int = Toast.LENGTH_SHORT) = showText(content, duration)

    @JvmStatic
    fun show(resId: Int, duration: Int = Toast.LENGTH_SHORT) = showToast(resId, duration)

    @SuppressLint("ShowToast")
    private fun showResToast(resId: Int, duration: Int) {
        LogUtils2.logDebug("ToastUtils", "toast")
        // Cancelling first means a new message replaces the visible one instead of queueing behind
        // it.
        currentToast?.cancel()
        val context = AppContextHolder.applicationContext
        // While the soft keyboard is accepting input, BackgroundToast is used and currentToast is
        // left unchanged.
        if (SoftKeyboardUtil.isSoftInputAccepting()) {
            LogUtils2.logDebug("ToastUtils", "toast background")
            BackgroundToast.create2(context, context.getString(resId)).show()
        } else {
            // makeText is still called for the duration and the show machinery; its default view
            // is then swapped for a ToastView holding the same string.
            currentToast = Toast.makeText(context, resId, duration)
            currentToast?.let {
                val toastView = ToastView(context)
                toastView.setToastText(AppContextHolder.getStringById(resId))
                it.view = toastView
            }
            currentToast?.show()
        }
    }

    private fun showTextToast(const: String, duration: Int) {
        LogUtils2.logDebug("ToastUtils", "toast content")
        currentToast?.cancel()
        val context = AppContextHolder.applicationContext
        if (SoftKeyboardUtil.isSoftInputAccepting()) {
            LogUtils2.logDebug("ToastUtils", "toast content background")
            BackgroundToast.create2(context, const).show()
        } else {
            currentToast = Toast.makeText(context, const, duration)
            currentToast?.let {
                val toastView = ToastView(context)
                toastView.setToastText(const)
                it.view = toastView
            }
            currentToast?.show()
        }
    }
}
