/*
 * Animates two views together over 150 ms on an accelerate-decelerate curve, growing one and
 * shrinking the other by rewriting their layout heights each frame from a shared 0–1 fraction.
 * Both start heights are applied before the animator starts. When it ends, the growing view is set
 * back to WRAP_CONTENT so it can follow later content changes, then onEnd runs; the shrinking view
 * keeps its final target height.
 */
package com.oplus.aipaint.stylization.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

internal object ExpandCloseAnimator {

    /**
     * 对两个视图执行联动展开/折叠高度动画。
     *
     * @param expandView 展开的视图，动画结束后高度恢复为 WRAP_CONTENT。
     * @param closeView 同时折叠的视图。
     * @param params 动画参数，包含展开/折叠的始末高度。
     * @param onEnd 动画结束回调。
     */
    fun animateExpandClose(
        expandView: View?,
        closeView: View?,
        params: ExpandAnimationParams,
        onEnd: (() -> Unit)?
    ) {
        // If either view is missing, nothing is animated and onEnd is never called.
        if (expandView == null || closeView == null) {
            return
        }
        val expandLp = expandView.layoutParams.apply {
            height = params.expandCurrHeight
        }
        expandView.layoutParams = expandLp
        val closeLp = closeView.layoutParams.apply {
            height = params.closeCurrHeight
        }
        closeView.layoutParams = closeLp

        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 150L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator ->
                val fraction = animator.animatedValue as Float
                // Each height is a linear mix by fraction, so going from 100 to 300 at fraction
                // 0.5 gives 200; toInt truncates toward zero.
                val expandTargetHeight = params.expandCurrHeight +
                    (params.expandTargetHeight - params.expandCurrHeight) * fraction
                expandLp.height = expandTargetHeight.toInt()
                expandView.layoutParams = expandLp
                val targetHeight = params.closeCurrHeight +
                    (params.closeTargetHeight - params.closeCurrHeight) * fraction
                closeLp.height = targetHeight.toInt()
                closeView.layoutParams = closeLp
            }
            addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        expandLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        expandView.layoutParams = expandLp
                        onEnd?.invoke()
                    }
                }
            )
        }.start()
    }
}
