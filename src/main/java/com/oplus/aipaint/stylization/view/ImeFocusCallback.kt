/*
 * Keeps hostView's focus in line with the soft keyboard. After a keyboard inset animation ends, a
 * posted check requests focus if the keyboard is showing and nothing in the window has focus, or
 * clears hostView's focus if the keyboard is hidden. Insets pass through onProgress unchanged.
 */
package com.oplus.aipaint.stylization.view

import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsAnimation

internal class ImeFocusCallback(
    private val hostView: View?,
    dispatchMode: Int = DISPATCH_MODE_STOP
) : WindowInsetsAnimation.Callback(dispatchMode) {

    // 输入法显示且当前无焦点时请求焦点，输入法隐藏时清除焦点
    private fun updateImeFocus() {
        val imeVisible = hostView?.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) == true
        when {
            imeVisible && hostView?.rootView?.findFocus() == null ->
                hostView?.requestFocus()
            !imeVisible && hostView?.isFocused == true ->
                hostView.clearFocus()
        }
    }

    override fun onEnd(animation: WindowInsetsAnimation) {
        // Animations without the IME type bit are ignored. The check is posted so it reads insets
        // after the animation has settled.
        if (animation.typeMask and WindowInsets.Type.ime() == 0) return
        hostView?.post(::updateImeFocus)
    }

    override fun onProgress(
        insets: WindowInsets,
        runningAnimations: MutableList<WindowInsetsAnimation>
    ): WindowInsets = insets
}
