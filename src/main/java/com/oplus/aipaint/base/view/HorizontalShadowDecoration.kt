/*
 * Draws edge fades over a horizontal RecyclerView whose items do not all fit, marking each side
 * that still has hidden content. Each draw pass reads the layout manager's completely visible
 * positions to pick the sides, then paints either a mask drawable or, when the drawable resource
 * is absent, a linear gradient strip. Colours and strip width are read from resources once, at
 * construction, through the Defaults companion. The mask drawable and mask width are read again on
 * every draw, and setWidthOverride changes the mask width from the next frame onward.
 */
package com.oplus.aipaint.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.DeviceUtils

/**
 * 横向列表边缘阴影装饰：
 * - 列表未完全显示时在左右边缘绘制阴影条（有遮罩图时绘制遮罩图）。
 */
class HorizontalShadowDecoration(
    private val context: Context,
    private val shadowWidth: Int = Defaults.getShadowWidth(context),
    private val shadowStartColor: Int = Defaults.getShadowStartColor(context),
    private val shadowEndColor: Int = Defaults.getShadowEndColor(context)
) : RecyclerView.ItemDecoration() {

    @Volatile
    private var scrolling: Boolean = false

    fun setScrolling(inScrollGesture: Boolean) {
        if (scrolling != inScrollGesture) {
            scrolling = inScrollGesture
        }
    }

    /**
     * The gradient runs from shadowStartColor at local x 0 to shadowEndColor at x shadowWidth,
     * with CLAMP beyond that range. Because the shader uses local coordinates, callers translate
     * the canvas so the strip starts at x 0. This paint goes on the left edge, which puts the
     * start colour against the list edge.
     */
    private val startShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = LinearGradient(
            0f, 0f, shadowWidth.toFloat(), 0f,
            shadowStartColor, shadowEndColor,
            Shader.TileMode.CLAMP
        )
    }
    /**
     * The colours are reversed here, so shadowStartColor sits at x shadowWidth. Drawn on the right
     * edge, this again puts the start colour against the list edge.
     */
    private val endShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = LinearGradient(
            0f, 0f, shadowWidth.toFloat(), 0f,
            shadowEndColor, shadowStartColor,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * When this is non-null it replaces the resource mask width. It is used only on the
     * mask-drawable path and does not change the gradient strip, which always uses shadowWidth.
     */
    private var widthOverride: Int? = null

    fun setWidthOverride(width: Int?) {
        widthOverride = width
    }

    /**
     * Only LinearLayoutManager lists with horizontal orientation are decorated; any other layout
     * returns without drawing. The drawable area is the parent's bounds minus its padding.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? LinearLayoutManager ?: return
        if (layoutManager.orientation != RecyclerView.HORIZONTAL) {
            return
        }
        val paddingTop = parent.paddingTop
        val paddingBottom = parent.paddingBottom
        val paddingLeft = parent.paddingLeft
        val paddingRight = parent.paddingRight
        val measuredHeight = parent.height
        val measuredWidth = parent.width
        val top = paddingTop
        val bottom = measuredHeight - paddingBottom
        val left = paddingLeft
        val right = measuredWidth - paddingRight
        val itemCount = state.itemCount
        if (itemCount == 0) {
            return
        }
        // These are positions of fully visible items, so a partly clipped first item still counts
        // as hidden. When no item is fully visible, both calls give NO_POSITION (-1), and both
        // sides then show a fade.
        val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
        val isRtl = DeviceUtils.isRtlLayout()
        val isShowAllItem = firstVisible == 0 && lastVisible == itemCount - 1
        // With 10 items, first 0 and last 4 give no start fade and an end fade; first 3 and last 9
        // give the reverse; first 2 and last 6 give both.
        val showStartShadow = !isShowAllItem && firstVisible != 0
        val showEndShadow = !isShowAllItem && lastVisible != itemCount - 1
        // This lookup runs on every frame. A null result switches drawing to the gradient paints
        // below.
        val maskDrawable = Defaults.getMaskDrawable(context)
        val drawHeight = bottom - top
        if (maskDrawable != null) {
            val maskWidth = widthOverride ?: Defaults.getMaskWidth(context)
            // The bounds start at the origin, so each branch translates the canvas to the strip's
            // corner before drawing.
            maskDrawable.setBounds(0, 0, maskWidth, drawHeight)
            if (showStartShadow) {
                // In RTL the start side is the right edge, so the start fade is drawn there,
                // mirrored.
                if (isRtl) {
                    val saveCount = c.save()
                    c.clipRect(right - maskWidth, top, right, bottom)
                    try {
                        c.save()
                        // This translate, scale and translate sequence maps drawable x to right
                        // minus x. With right 1000 and maskWidth 40, x 0 lands at 1000 and x 40
                        // lands at 960, so the drawable's x 0 edge faces the list edge, as it does
                        // unmirrored on the left.
                        c.translate(right - maskWidth.toFloat(), top.toFloat())
                        c.scale(-1f, 1f)
                        c.translate(-maskWidth.toFloat(), 0f)
                        maskDrawable.draw(c)
                        c.restore()
                    } finally {
                        // restoreToCount also undoes the inner save if draw throws, leaving the
                        // canvas as it was before this block.
                        c.restoreToCount(saveCount)
                    }
                } else {
                    val saveCount = c.save()
                    c.clipRect(left, top, left + maskWidth, bottom)
                    try {
                        c.save()
                        c.translate(left.toFloat(), top.toFloat())
                        maskDrawable.draw(c)
                        c.restore()
                    } finally {
                        c.restoreToCount(saveCount)
                    }
                }
            }
            if (showEndShadow) {
                if (isRtl) {
                    val saveCount = c.save()
                    // In RTL the end side is the left edge, and the mask is drawn there without
                    // mirroring.
                    c.clipRect(left, top, maskWidth + left, bottom)
                    try {
                        c.save()
                        c.translate(left.toFloat(), top.toFloat())
                        maskDrawable.draw(c)
                        c.restore()
                    } finally {
                        c.restoreToCount(saveCount)
                    }
                } else {
                    val saveCount = c.save()
                    c.clipRect(right - maskWidth, top, right, bottom)
                    try {
                        c.save()
                        c.translate(right - maskWidth.toFloat(), top.toFloat())
                        c.scale(-1f, 1f)
                        c.translate(-maskWidth.toFloat(), 0f)
                        maskDrawable.draw(c)
                        c.restore()
                    } finally {
                        c.restoreToCount(saveCount)
                    }
                }
            }
        } else {
            // Gradient fallback: each strip is clipped to shadowWidth at its edge and shifted only
            // on x, because drawRect already spans top to bottom in y.
            if (showStartShadow) {
                if (isRtl) {
                    val saveCount = c.save()
                    c.clipRect(right - shadowWidth, top, right, bottom)
                    try {
                        // In RTL the start fade sits on the right, so endShadowPaint is used,
                        // which places the start colour at the outer edge.
                        c.translate(right.toFloat() - shadowWidth, 0f)
                        c.drawRect(
                            0f,
                            top.toFloat(),
                            shadowWidth.toFloat(),
                            bottom.toFloat(),
                            endShadowPaint
                        )
                    } finally {
                        c.restoreToCount(saveCount)
                    }
                } else {
                    val saveCount = c.save()
                    c.clipRect(left, top, left + shadowWidth, bottom)
                    try {
                        c.translate(left.toFloat(), 0f)
                        c.drawRect(
                            0f,
                            top.toFloat(),
                            shadowWidth.toFloat(),
                            bottom.toFloat(),
                            startShadowPaint
                        )
                    } finally {
                        c.restoreToCount(saveCount)
                    }
                }
            }
            if (showEndShadow) {
                if (isRtl) {
                    val saveCount = c.save()
                    c.clipRect(left, top, left + shadowWidth, bottom)
                    try {
                        c.translate(left.toFloat(), 0f)
                        c.drawRect(
                            0f,
                            top.toFloat(),
                            shadowWidth.toFloat(),
                            bottom.toFloat(),
                            startShadowPaint
                        )
                    } finally {
                        c.restoreToCount(saveCount)
                    }
                } else {
                    val saveCount = c.save()
                    c.clipRect(right - shadowWidth, top, right, bottom)
                    try {
                        c.translate(right.toFloat() - shadowWidth, 0f)
                        c.drawRect(
                            0f,
                            top.toFloat(),
                            shadowWidth.toFloat(),
                            bottom.toFloat(),
                            endShadowPaint
                        )
                    } finally {
                        c.restoreToCount(saveCount)
                    }
                }
            }
        }
    }

    /**
     * Each getter reads its resource again on every call; nothing is cached here.
     */
    companion object Defaults {

        fun getMaskWidth(context: Context): Int = readMaskWidth(context)

        fun getShadowEndColor(context: Context): Int = readShadowEndColor(context)

        fun getShadowStartColor(context: Context): Int = readShadowStartColor(context)

        fun getShadowWidth(context: Context): Int = readShadowWidth(context)

        fun getMaskDrawable(context: Context): Drawable? = readMaskDrawable(context)

        private fun readMaskWidth(context: Context): Int =
            context.resources.getDimensionPixelSize(R.dimen.stylization_thumbnail_mask_width)

        private fun readShadowEndColor(context: Context): Int =
            context.getColor(R.color.stylization_shadow_color_end)

        private fun readShadowStartColor(context: Context): Int =
            context.getColor(R.color.stylization_shadow_color_start)

        private fun readShadowWidth(context: Context): Int =
            context.resources.getDimensionPixelSize(R.dimen.dp_12)

        private fun readMaskDrawable(context: Context): Drawable? =
            ContextCompat.getDrawable(context, R.drawable.stylization_thumbnail_mask)

    }
}
