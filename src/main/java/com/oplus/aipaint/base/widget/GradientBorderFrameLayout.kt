/*
 * Draws a rounded border on top of a FrameLayout's children, either as two stacked rings with a
 * gradient on the outer one or as a single solid stroke. dispatchDraw lets the children draw
 * first, then draws nothing unless borderVisible is true. It chooses the gradient style when
 * borderStyle equals BORDER_STYLE_GRADIENT and the solid style for any other value. Both drawing
 * methods rebuild borderPath from the current width and height on every pass, so size changes are
 * picked up on the next draw. Only setBorderVisible requests a redraw.
 */
package com.oplus.aipaint.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.oplus.aipaint.base.R
import com.oplus.graphics.OplusPath
import com.support.appcompat.R as AppcompatR

class GradientBorderFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val BORDER_STYLE_GRADIENT = 2 // 彩色渐变边框
    }

    private var borderWidth = resources.getDimension(R.dimen.dp_2)
    private var radius = resources.getDimension(R.dimen.dp_12)
    private var borderVisible = false
    private var borderStyle = BORDER_STYLE_GRADIENT
    private var innerColor = context.resources.getColor(AppcompatR.color.coui_color_background_elevated) // 底色环颜色
    private var outerColor = context.resources.getColor(AppcompatR.color.coui_color_container8)  // 纯色边框颜色
    private var weight = 0.99f  // 圆角弧度微调
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val colorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val solidPaint = Paint(Paint.ANTI_ALIAS_FLAG) // 纯色边框画笔
    private val borderRect = RectF()
    private val borderPath = Path()
    /**
     * Wraps borderPath. The draw methods add the smooth rounded rect through this wrapper and then
     * draw borderPath itself, so the two must stay paired.
     */
    private val smoothPath = OplusPath(borderPath)
    /**
     * Only createSweepGradient is used from this renderer, so its own visibility, colour and
     * animation state play no part here.
     */
    private val borderRender = GradientBorderRender(this)

    init {
        gradientPaint.style = Paint.Style.STROKE
        colorPaint.style = Paint.Style.STROKE
        colorPaint.color = innerColor
        solidPaint.style = Paint.Style.STROKE
        solidPaint.color = outerColor
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the border is painted over them.
        super.dispatchDraw(canvas)

        if (!borderVisible) {
            return
        }

        // 除渐变样式外均绘制纯色边框
        if (borderStyle == BORDER_STYLE_GRADIENT) {
            drawGradientBorder(canvas)
        } else {
            drawSolidBorder(canvas)
        }
    }

    // 绘制彩色渐变边框（两层环）
    private fun drawGradientBorder(canvas: Canvas) {
        val bw = width.toFloat()
        val bh = height.toFloat()

        // A rotation of 0 keeps the sweep fixed and centred on the view, and a new shader is built
        // on every draw.
        gradientPaint.shader = borderRender.createSweepGradient(bw / 2f, bh / 2f, 0f)
        gradientPaint.strokeWidth = borderWidth
        // The base ring is twice as wide and centred one borderWidth in, so it covers 0 to
        // 2×borderWidth from each edge. For example, borderWidth 6 on a 300 px wide view gives a
        // rect from 6 to 294 and a stroke spanning 0–12 px.
        colorPaint.strokeWidth = borderWidth + borderWidth
        // 画底色环
        borderRect[borderWidth, borderWidth, bw - borderWidth] = bh - borderWidth
        // Reset before adding, otherwise the new rounded rect would be appended to the previous
        // ring's contour.
        borderPath.reset()
        smoothPath.addSmoothRoundRect(
            borderRect,
            radius,
            radius,
            weight,
            Path.Direction.CCW
        )
        // The base ring is drawn before the gradient ring so that the gradient covers its outer
        // half.
        canvas.drawPath(borderPath, colorPaint)
        // 画彩色环
        borderRect[borderWidth / 2f, borderWidth / 2f, bw - borderWidth / 2f] =
            bh - borderWidth / 2f
        // The gradient ring is inset by half its width, so its stroke spans 0 to borderWidth. With
        // borderWidth 6 that leaves a 6 px band of innerColor visible just inside the gradient.
        borderPath.reset()
        smoothPath.addSmoothRoundRect(
            borderRect,
            radius,
            radius,
            weight,
            Path.Direction.CCW
        )
        canvas.drawPath(borderPath, gradientPaint)
    }

    // 绘制纯色边框
    private fun drawSolidBorder(canvas: Canvas) {
        val bw = width.toFloat()
        val bh = height.toFloat()

        solidPaint.strokeWidth = borderWidth
        // The index-set syntax calls RectF.set(left, top, right, bottom). Insetting by half the
        // stroke keeps the whole stroke inside the view.
        borderRect[borderWidth / 2f, borderWidth / 2f, bw - borderWidth / 2f] =
            bh - borderWidth / 2f
        borderPath.reset()
        smoothPath.addSmoothRoundRect(
            borderRect,
            radius,
            radius,
            weight,
            Path.Direction.CCW
        )
        canvas.drawPath(borderPath, solidPaint)
    }

    /**
     * 设置边框样式：2为两层渐变环，其他值为纯色边框
     *
     * @param style Int
     */
    fun setBorderStyle(style: Int) {
        // None of the setters except setBorderVisible call invalidate, so a new style, width,
        // radius or weight shows on the next redraw.
        borderStyle = style
    }

    /**
     * 设置边框是否显示
     *
     * @param visible Boolean
     */
    fun setBorderVisible(visible: Boolean) {
        borderVisible = visible
        invalidate()
    }

    /**
     * 设置边框线条宽度
     *
     * @param width Float
     */
    fun setBorderWidth(width: Float) {
        borderWidth = width
    }

    /**
     * 设置边框圆角半径
     *
     * @param radius Float
     */
    fun setRadius(radius: Float) {
        this.radius = radius
    }

    /**
     * 设置圆角平滑度
     *
     * @param weight Float
     */
    fun setWeight(weight: Float) {
        this.weight = weight
    }

}
