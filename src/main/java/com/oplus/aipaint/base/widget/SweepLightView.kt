/*
 * A light-sweep image slides horizontally across its own width in an endless loop. startSweep
 * posts sweepRunnable, which builds a new translationX animator from measuredWidth. stopSweep and
 * cancelAnimator tear the animator down. The stopWhenDetached flag, set by startSweep, decides
 * whether detaching from the window also stops it.
 */
package com.oplus.aipaint.base.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.oplus.aipaint.base.R
import interpolator.PanelInterpolator

/**
 * Simple light sweeper.
 */
class SweepLightView : AppCompatImageView {
    private var animator: ValueAnimator? = null
    private var stopWhenDetached = true
    /**
     * Posting this runnable lets it read measuredWidth after layout. For a width of 100,
     * translationX runs from -100 to 200, starting and ending fully outside the view. The 100 ms
     * start delay applies once, and each 1200 ms cycle then restarts.
     */
    private val sweepRunnable = Runnable {
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(
            this,
            "translationX",
            -measuredWidth.toFloat(),
            measuredWidth.toFloat() + measuredWidth
        ).apply {
            interpolator = PanelInterpolator()
            duration = DEFAULT_DURATION
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            startDelay = DEFAULT_START_DELAY
            start()
        }
    }

    /**
     * 扫光
     */
    constructor(context: Context) : super(context) {
        setupView()
    }

    /**
     * 扫光
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupView()
    }

    /**
     * 扫光
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupView()
    }

    private fun setupView() {
        // Stretches the sweep image to 1.3 times the view height; CENTER_CROP fills the view.
        scaleY = 1.3f
        scaleType = ScaleType.CENTER_CROP
        setImageResource(R.drawable.ic_sweep_light)
    }

    /**
     * Start sweep.
     *
     * @param stopWhenDetached stop when [View.onDetachedFromWindow]
     */
    fun startSweep(stopWhenDetached: Boolean = true) {
        this.stopWhenDetached = stopWhenDetached
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
        }
        // A pending post is removed and any running animator is cancelled, so repeated calls leave
        // exactly one sweep.
        removeCallbacks(sweepRunnable)
        cancelAnimator()
        post(sweepRunnable)
    }

    fun cancelAnimator() {
        // isStarted is already true during the start delay, so a sweep still in its delay is
        // cancelled as well.
        if (animator != null && animator!!.isStarted) {
            animator?.cancel()
            animator = null
        }
    }

    /**
     * Stop sweep.
     *
     */
    fun stopSweep() {
        removeCallbacks(sweepRunnable)
        cancelAnimator()
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if (visibility == View.VISIBLE) {
            visibility = View.INVISIBLE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // When the flag is false, the animator keeps running after detach until stopSweep or
        // cancelAnimator is called.
        if (stopWhenDetached) {
            cancelAnimator()
        }
    }

    companion object {
        private const val DEFAULT_DURATION = 1200L
        private const val DEFAULT_START_DELAY = 100L
    }
}
