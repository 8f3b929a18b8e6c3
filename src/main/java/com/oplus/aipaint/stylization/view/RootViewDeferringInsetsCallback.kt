/*
 * Keeps the attached view's bottom padding in step with the keyboard and collapses
 * panelContainerLt to height 0 on each update. onApplyWindowInsets records the view and the latest
 * insets, and onProgress recomputes the padding on every animation frame. onEnd sets
 * animationEnded and re-dispatches the stored insets, so the final padding is applied and the
 * insets are consumed. Before the first animation ends, and from each onPrepare until its onEnd,
 * onApplyWindowInsets passes insets through without touching padding.
 */
package com.oplus.aipaint.stylization.view

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import androidx.core.view.updateLayoutParams
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2

/**
 * 输入法动画期间逐帧调整底部内边距，动画结束后再应用最终的 insets。
 */
internal class RootViewDeferringInsetsCallback(
    private val aiSignTvHeight: Int,
    private val panelContainerLt: View
) : WindowInsetsAnimation.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE), View.OnApplyWindowInsetsListener {

    private val extraPadding =
        AppContextHolder.applicationContext.resources.getDimensionPixelSize(R.dimen.dp_16)
    private var attachedView: View? = null
    private var lastInsets: WindowInsets? = null
    var bottomInset = 0
    var bottomPadding = 0
    private var animationEnded = false

    companion object {
        const val TAG = "RootViewDeferringInsetsCallback"
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        attachedView = v
        lastInsets = insets
        return when {
            !animationEnded -> insets
            else -> WindowInsets.CONSUMED
        }.also {
            if (animationEnded) {
                val imeHeight = insets.getInsets(WindowInsets.Type.ime()).bottom
                val navHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                // Padding is the keyboard height minus the nav bar, the label height and
                // extraPadding, and never goes below 0. For example, 900 − 100 − 120 − 40 = 640,
                // while a hidden keyboard clamps the result to 0.
                val bottomPadding = (0).coerceAtLeast(imeHeight - navHeight - aiSignTvHeight - extraPadding)
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding)
                panelContainerLt.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    height = 0
                }
                LogUtils2.logDebug(TAG, "onApplyWindowInsets: bottomPadding = $bottomPadding")
            }
        }
    }

    override fun onEnd(animation: WindowInsetsAnimation) {
        // A typeMask of 0 carries no inset types. Otherwise, once insets and a view have been
        // seen, the stored insets are re-dispatched with animationEnded set so that
        // onApplyWindowInsets applies and consumes them.
        if (animation.typeMask != 0) {
            val insets = lastInsets
            if (insets != null) {
                attachedView?.let {
                    animationEnded = true
                    it.dispatchApplyWindowInsets(insets)
                }
            }
        }
    }

    override fun onPrepare(animation: WindowInsetsAnimation) {
        super.onPrepare(animation)
        if (animation.typeMask != 0) {
            animationEnded = false
        }
        LogUtils2.logDebug(TAG, "onPrepare: isAnimationEnd=$animationEnded")
    }

    override fun onProgress(
        insets: WindowInsets,
        runningAnimations: MutableList<WindowInsetsAnimation>
    ): WindowInsets {
        // Until onApplyWindowInsets has run there is no view, so insets pass through unchanged.
        return attachedView?.let { v ->
            val imeHeight = insets.getInsets(WindowInsets.Type.ime()).bottom
            val navHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
            val bottomPadding = (0).coerceAtLeast(imeHeight - navHeight - aiSignTvHeight - extraPadding)
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding)
            panelContainerLt.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                height = 0
            }
            insets
        } ?: insets
    }
}

/** The setter/getter call form StylizationInputView uses for the two vars. */
internal fun RootViewDeferringInsetsCallback.setBottomPadding(value: Int) { bottomPadding = value }
internal fun RootViewDeferringInsetsCallback.getBottomPadding(): Int = bottomPadding
internal fun RootViewDeferringInsetsCallback.setBottomInset(value: Int) { bottomInset = value }
internal fun RootViewDeferringInsetsCallback.getBottomInset(): Int = bottomInset
