/*
 * An image view whose height follows its width times ratio, capped by the height its parent
 * allows. The bitmap is drawn through a hand-built matrix that fits it inside that box and centres
 * it. onMeasure sets the size and posts the matrix update. setImageBitmap records the bitmap size
 * that the update reads.
 */
package com.oplus.aipaint.base.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.oplus.aipaint.common.utils.LogUtils

/**
 * This class extends [AppCompatImageView] and provides a way to set the height of the [ImageView]
 * based on a specified aspect ratio between width and height.
 */
class RationImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {


    /**
     * The aspect ratio of the [ImageView].
     *
     * This value represents the ratio between the width and height of the [ImageView].
     *
     */
    var ratio: Float = SQUARE_RATIO
    /**
     * Filled only by setImageBitmap and set to 0 for a null bitmap; images set any other way leave
     * the old values.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0

    /**
     * MATRIX scale type is required, because otherwise the view ignores the imageMatrix built in
     * resetScaleCenter.
     */
    init {
        /**
         * 对齐中心
         *
         */
        scaleType = ScaleType.MATRIX
    }

    /**
     * The longer side of the bitmap fills the view and the gap on the other axis is split evenly.
     * For a 324x324 view and a 200x100 bitmap, the scale is 1.62 and the image moves down by (324
     * - 162) / 2 = 81.
     */
    private fun resetScaleCenter(viewWidth: Int, viewHeight: Int, bitmapWidth: Int, bitmapHeight: Int) {
        LogUtils.logError(
            TAG,
            "resetScaleCenter viewWidth" + viewWidth + " viewHeight" + viewHeight + " "
        )
        if (bitmapWidth > bitmapHeight) {
            val originalScaleX = viewWidth.toFloat() / bitmapWidth
            val centerTranslateY = (viewHeight - originalScaleX * bitmapHeight) / 2F
            val matrix = Matrix()
            matrix.setScale(originalScaleX, originalScaleX)
            matrix.postTranslate(0f, centerTranslateY)
            imageMatrix = matrix
            invalidate()
        } else {
            val originalScaleY: Float = viewHeight.toFloat() / bitmapHeight
            val centerTranslateX = (viewWidth - originalScaleY * bitmapWidth) / 2F
            val matrix = Matrix()
            matrix.setScale(originalScaleY, originalScaleY)
            matrix.postTranslate(centerTranslateX, 0f)
            imageMatrix = matrix
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Twice the parent's left padding is added to the width, which assumes equal left and
        // right padding.
        val parentPadding = (parent as? ViewGroup)?.paddingLeft ?: 0
        val width = MeasureSpec.getSize(widthMeasureSpec) + 2 * parentPadding
        // Worked example: a spec width of 300 with padding 12 gives 324; a ratio of 1.5 gives 486,
        // and a parent height of 400 caps it at 400.
        val height = (width * ratio).toInt()
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        val finalHeight = height.coerceAtMost(parentHeight)

        LogUtils.logDebugLazy(TAG) {
            "RationImageView onMeasure width:$width, height:$finalHeight parentPadding:$parentPadding"
        }

        setMeasuredDimension(width, finalHeight)

        // The update is posted so it runs after layout, using the width actually assigned instead
        // of the measured value.
        post {
            resetScaleCenter(this.width, finalHeight, bitmapWidth, bitmapHeight)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // The dimensions are read before the super call so they are in place for the next posted
        // resetScaleCenter.
        bitmapWidth = bm?.width?:0
        bitmapHeight = bm?.height?:0
        super.setImageBitmap(bm)
    }

    companion object {
        private const val TAG = "RationImageView"
        private const val SQUARE_RATIO = 1f
    }
}
