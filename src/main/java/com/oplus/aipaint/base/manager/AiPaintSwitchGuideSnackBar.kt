/*
 * Shows a snack bar inside an overlay window added through the window manager, built on a context
 * wrapped around the application context so it does not belong to any activity. The static show
 * creates a new instance, stores it as the current one, and that instance adds its inflated
 * overlay view to the window before attaching the snack bar to it. The status listener registered
 * in showToast clears the pending callback and the snackBar field, then removes the overlay view.
 * hide and dismiss reach only the instance most recently stored by show.
 */
package com.oplus.aipaint.base.manager

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.appcompat.theme.a_2
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2

class AiPaintSwitchGuideSnackBar {

    /**
     * The same style is passed as the wrapper's base theme and then applied again with setTheme.
     */
    private val context: Context = createThemedContext(R.style.AppBaseTheme, R.style.AppBaseTheme)

    private val windowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }

    // 自定义 Toast View
    private val toastView: View by lazy { LayoutInflater.from(context).inflate(R.layout.layout_toast, null) }
    /**
     * Set only after a successful showToast and reset to null by the status listener, so a
     * non-null value means this instance's snack bar has not yet reported that status change.
     */
    var snackBar: COUISnackBar? = null

    /** Snack Bar 关闭时回调 */
    private var dismissCallback: (() -> Unit)? = null

    private fun createThemedContext(@StyleRes themeId: Int, @StyleRes themeResId: Int): Context {
        val themedContext = ContextThemeWrapper(AppContextHolder.getAppContext(), themeResId)
        themedContext.setTheme(themeId)
        a_2.i().b(themedContext)
        return themedContext
    }

    // removeViewImmediate 直接移除 Toast View
    private fun removeToast2() {
        // Any exception during removal is logged and swallowed, so callers such as showToast keep
        // going.
        runCatching {
            // Removing a view that is not attached makes the window manager throw, so the check
            // makes repeated calls harmless.
            if (toastView.isAttachedToWindow) windowManager.removeViewImmediate(toastView)
        }.onFailure {
            LogUtils2.logDebug(TAG, "removeToast(),error")
        }
    }

    /**
     * 显示 Snack Bar
     * @param message 提示文案
     * @param btnTitle 按钮文案
     * @param duration 显示时长
     * @param viewCallBack 点击回调
     * @param isDefaultPadding 是否默认无边距
     */
    private fun showToast(
        message: String,
        btnTitle: String?,
        duration: Int,
        viewCallBack: (() -> Unit)?,
        isDefaultPadding: Boolean
    ) {
        // If any step fails, for example addView when the overlay window type is not permitted,
        // the error is logged and snackBar keeps its previous value.
        runCatching {
            // Adding a view that is already attached throws, so any earlier overlay of this
            // instance is removed first.
            removeToast2()  // 确保不重复添加

            // 创建窗口参数
            val layoutParams = WindowManager.LayoutParams().apply {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                format = PixelFormat.TRANSLUCENT
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // The overlay takes no key focus, and touches outside its bounds go on to the
                // windows behind it.
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            }
            // 获取默认 snack bar 底部 margin 值
            val defaultSnackbarMarginLeftRight = context.resources.getDimensionPixelSize(com.support.snackbar.R.dimen.coui_snack_bar_margin_bottom)
            // 获取 WindowManager
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.addView(toastView, layoutParams)
            // 创建 Snackbar，附加到自定义的 Toast View
            val coUISnackBar = COUISnackBar.u(context, toastView, message, duration)
            // 设置 Snackbar 上下边距
            val layoutSnack = coUISnackBar.layoutParams as ViewGroup.MarginLayoutParams
            // The bottom-margin dimension is used for both the top and bottom margins.
            layoutSnack.topMargin = defaultSnackbarMarginLeftRight
            layoutSnack.bottomMargin = defaultSnackbarMarginLeftRight
            // 是否需要改变默认值
            if (isDefaultPadding) {
                // Only the left and right padding are set to zero; the existing top and bottom
                // padding are kept.
                coUISnackBar.setPadding(0, coUISnackBar.paddingTop, 0, coUISnackBar.paddingBottom)
            }
            // 设置按钮文案和点击回调
            coUISnackBar.z(btnTitle, View.OnClickListener { view -> onButtonClick(viewCallBack, view) })
            coUISnackBar.setOnStatusChangeListener(object : COUISnackBar.f_2 {
                override fun a(snackBar: COUISnackBar?) {
                    // 处理关闭
                    LogUtils2.logDebug(TAG, "onDismissed")
                    // 执行回调并移除窗口
                    dismissCallback?.invoke()
                    // Clearing the callback right after invoking it means it runs at most once.
                    dismissCallback = null
                    this@AiPaintSwitchGuideSnackBar.snackBar = null
                    // The overlay window is removed here, after the instance state has been reset.
                    removeToast2()
                }

                override fun b(snackBar: COUISnackBar?) {
                    LogUtils2.logDebug(TAG, "onShown")
                }
            })
            coUISnackBar.A()
            // The field is assigned last, so it is only set when every earlier step succeeded.
            this@AiPaintSwitchGuideSnackBar.snackBar=coUISnackBar
        }.onSuccess {
            LogUtils2.logDebug(TAG, "showToast success")
        }.onFailure {
            LogUtils2.logError(TAG, "showToast fail: ${it.message}")
        }
    }

    private fun onButtonClick(viewCallBack: (() -> Unit)?, it: View) {
        dismissCallback = null
        viewCallBack?.invoke()
    }

    companion object {

        private const val TAG = "CustomSnackBar"

        // 顶层静态对象
        private var instance: AiPaintSwitchGuideSnackBar? = null

        // 获取当前实例
        fun getCurrentInstance(): AiPaintSwitchGuideSnackBar? {
            return instance
        }

        // 设置当前实例
        fun setCurrentInstance(sharedInstance: AiPaintSwitchGuideSnackBar?) {
            instance = sharedInstance
        }

        /**
         * 对外静态方法，显示 CustomSnackBar
         * @param message 提示文案
         * @param btnTitle 按钮文案
         * @param duration 显示时长
         * @param isDefaultPadding 是否去掉左右内边距
         * @param viewCallBack 点击按钮回调
         */
        fun show(
            message: String,
            btnTitle: String? = null,
            duration: Int = 3000,
            isDefaultPadding: Boolean = false,
            viewCallBack: (() -> Unit)? = null
        ) {
            // Each call replaces the stored instance without removing the previous instance's
            // overlay, which can then only be removed by its own listener.
            setCurrentInstance(AiPaintSwitchGuideSnackBar())
            getCurrentInstance()?.showToast(message, btnTitle, duration, viewCallBack, isDefaultPadding)
        }

        /**
         * 隐藏 Snack Bar
         */
        fun hide() {
            // Does nothing when show has never been called, and it removes the overlay view
            // without going through the snack bar listener.
            getCurrentInstance()?.removeToast2()
        }

        /**
         * 立刻隐藏 Snack Bar，不管Snack Bar 显示状态
         */
        fun dismiss() {
            getCurrentInstance()?.removeToast2()
        }
    }
}
