package com.oplus.aipaint.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import com.oplus.aipaint.base.R

/**
 * Image view that fits its image (customType 0) or fills the view with it (customType 1), and
 * lets the user zoom with two fingers and pan the zoomed image. Starting a zoom is reported to the
 * OnScaleStateListener; a single tap is a click.
 */
open class ScaleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface OnScaleStateListener {
        fun onScaleStateChanged()
    }

    /** False while the superclass constructor runs, before the fields below exist. */
    private val ready = true
    private val baseMatrix = Matrix()
    private val userMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val tempRect = RectF()
    private var centerCrop = false
    private var scaleListener: OnScaleStateListener? = null
    private var cropAnimator: ValueAnimator? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scaleListener?.onScaleStateChanged()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val current = currentUserScale()
            // The zoom stays between the fitted size and MAX_SCALE times it.
            val target = (current * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
            val factor = target / current
            userMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean = performClick()

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (currentUserScale() <= 1f) {
                return false
            }
            userMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }
    })

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView, defStyleAttr, 0)
        centerCrop = typedArray.getInt(R.styleable.ScaleImageView_customType, 0) == 1
        typedArray.recycle()
        scaleType = ScaleType.MATRIX
    }

    fun setOnStateChangedListener(listener: OnScaleStateListener?) {
        scaleListener = listener
    }

    /** Writes the bounds of the shown image, in view coordinates, into rect. */
    fun getDisplayRect(rect: RectF) {
        val d = drawable
        if (d == null || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) {
            rect.setEmpty()
            return
        }
        rect.set(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(rect)
    }

    /** Drops any zoom and fits the image to the current bounds again. */
    fun autoScale() {
        cropAnimator?.cancel()
        userMatrix.reset()
        updateBaseMatrix()
        applyMatrix()
    }

    /** Switches to filling the view, animated from the current display when animate is true. */
    fun animCenterCrop(animate: Boolean) {
        cropAnimator?.cancel()
        centerCrop = true
        val from = FloatArray(9).also { drawMatrix.getValues(it) }
        userMatrix.reset()
        updateBaseMatrix()
        val to = FloatArray(9).also { baseMatrix.getValues(it) }
        if (!animate) {
            applyMatrix()
            return
        }
        val step = FloatArray(9)
        cropAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = CROP_ANIM_DURATION
            addUpdateListener {
                val fraction = it.animatedValue as Float
                for (i in 0 until 9) {
                    step[i] = from[i] + (to[i] - from[i]) * fraction
                }
                drawMatrix.setValues(step)
                imageMatrix = drawMatrix
            }
            start()
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (ready) {
            autoScale()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBaseMatrix()
        applyMatrix()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) {
            gestureDetector.onTouchEvent(event)
        }
        // While zoomed or pinching, the pager around the image must not take the gesture.
        parent?.requestDisallowInterceptTouchEvent(currentUserScale() > 1f || event.pointerCount > 1)
        return true
    }

    private fun currentUserScale(): Float {
        val values = FloatArray(9)
        userMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    private fun updateBaseMatrix() {
        val d = drawable ?: return
        val viewWidth = (width - paddingLeft - paddingRight).toFloat()
        val viewHeight = (height - paddingTop - paddingBottom).toFloat()
        val dw = d.intrinsicWidth.toFloat()
        val dh = d.intrinsicHeight.toFloat()
        if (viewWidth <= 0 || viewHeight <= 0 || dw <= 0 || dh <= 0) {
            return
        }
        val scale = if (centerCrop) {
            maxOf(viewWidth / dw, viewHeight / dh)
        } else {
            minOf(viewWidth / dw, viewHeight / dh)
        }
        baseMatrix.setScale(scale, scale)
        baseMatrix.postTranslate(
            paddingLeft + (viewWidth - dw * scale) / 2f,
            paddingTop + (viewHeight - dh * scale) / 2f
        )
    }

    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(userMatrix)
        keepImageInBounds()
        imageMatrix = drawMatrix
    }

    /** A zoomed image is not panned past its edges; a smaller one stays centered. */
    private fun keepImageInBounds() {
        getDisplayRect(tempRect)
        if (tempRect.isEmpty) {
            return
        }
        val dx = boundsOffset(tempRect.left, tempRect.right, paddingLeft.toFloat(), (width - paddingRight).toFloat())
        val dy = boundsOffset(tempRect.top, tempRect.bottom, paddingTop.toFloat(), (height - paddingBottom).toFloat())
        if (dx != 0f || dy != 0f) {
            userMatrix.postTranslate(dx, dy)
            drawMatrix.postTranslate(dx, dy)
        }
    }

    private fun boundsOffset(start: Float, end: Float, min: Float, max: Float): Float {
        return when {
            end - start <= max - min -> (min + max - start - end) / 2f
            start > min -> min - start
            end < max -> max - end
            else -> 0f
        }
    }

    companion object {
        private const val MAX_SCALE = 4f
        private const val CROP_ANIM_DURATION = 300L
    }
}
