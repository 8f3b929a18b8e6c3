/*
 * Draws a smoothed rounded border for a host view as a sweep gradient, a grey stroke, or a
 * translucent grey shade beneath the gradient. draw, called from the host's own drawing, sizes the
 * stroke rect from the measured size. It then draws grey alone, or the gradient alone when
 * clipping is off. With clipping on, it clips out the interior and layers an optional blurred
 * shade under the gradient. The setters only store values, so the host must invalidate.
 * createSweepGradient is also called directly by GradientBorderFrameLayout.
 */
package com.oplus.aipaint.base.widget

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SweepGradient
import android.view.View
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.graphics.OplusCanvas
import com.oplus.graphics.OplusPath

/**
 * 渐变边框渲染类
 */
class GradientBorderRender(private val view: View) {

  enum class BorderColor {
    COLOR_FULL, // 彩色渐变
    GREY, // 灰色边框
    GREY_SHADE, // 灰色阴影
  }

  companion object {
    private const val ANIM_TICK = 16L
    private const val ANIM_OFFSET = 5f

    private fun advanceAngle(instance: GradientBorderRender) {
      // Steps 5 degrees per tick and wraps only once past 360: 355 goes to 360, then 365 becomes
      // 0. A full turn therefore takes 73 steps, about 1.17 s at the 16 ms tick.
      instance.angle += ANIM_OFFSET

      if (instance.angle > 360f) {
        instance.angle = 0f
      }
      // Invalidating the host leads to draw, which reposts tick while animating, so the loop keeps
      // itself going.
      instance.view.invalidate()
    }
  }

  private val context = view.context

  /**
   * 预置的6色渐变色
   */
  private val colors = intArrayOf(
    context.resources.getColor(R.color.gradient_border_a),
    context.resources.getColor(R.color.gradient_border_b),
    context.resources.getColor(R.color.gradient_border_c),
    context.resources.getColor(R.color.gradient_border_d),
    context.resources.getColor(R.color.gradient_border_e),
    context.resources.getColor(R.color.gradient_border_f),
    context.resources.getColor(R.color.gradient_border_a)
  )

  /**
   * 灰色边框颜色
   */
  private val greyColor = context.resources.getColor(R.color.border_gery_color)

  /**
   * 圆角平滑系数
   */
  private var smoothWeight = 1.1f

  /**
   * 6色渐变色位置
   */
  private val positions = floatArrayOf(0.12f, 0.25f, 0.36f, 0.56f, 0.76f, 0.88f, 1.0f)

  /**
   * 边框绘制区域
   */
  private val boundsRect = RectF()

  /**
   * 控件圆角半径
   */
  private var radius = context.resources.getDimension(R.dimen.dp_16)

  /**
   * 线条宽度
   */
  private var borderWidth = context.resources.getDimension(R.dimen.dp_1)

  /**
   * 画笔
   */
  private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = borderWidth
  }

  // 边框颜色
  private var borderColor = BorderColor.COLOR_FULL

  // 边框区域线条
  private val borderPath = Path()

  // 圆角区域剪切
  private val clipRect = RectF()

  // 边框是否可见
  private var borderVisible = false

  // Blur样式
  private var blurMaskFilter: BlurMaskFilter? = null

  // 绘制偏移
  private var offset = 0f

  // 绘制角度
  private var angle = 0f

  // 是否播放动画
  private var animating = false

  // 是否剪切边框
  private var clipEnabled = false

  private val tick = Runnable {
    advanceAngle(this)
  }

  /**
   * 创建六色渐变着色器
   *
   * @param cx Float
   * @param cy Float
   * @param rotation Float
   * @return SweepGradient
   */
  fun createSweepGradient(cx: Float, cy: Float, rotation: Float): SweepGradient {
    val matrix = Matrix()
    // colors and positions both have seven entries. The first stop sits at 0.12, so angles before
    // it take the first colour. The last entry repeats that colour at 1.0, so the sweep closes
    // without a seam.
    val gradient = SweepGradient(cx, cy, colors, positions)
    // Rotating the local matrix about (cx, cy) turns the gradient in place, in degrees, which is
    // how draw applies angle.
    matrix.preRotate(rotation, cx, cy)
    gradient.setLocalMatrix(matrix)
    return gradient
  }

  /**
   * 画边框
   *
   * @param oplusCanvas OplusCanvas
   */
  private fun drawBorder(oplusCanvas: OplusCanvas) {
    // The stroke is centred on boundsRect, so the inset done in draw is what keeps it inside the
    // view.
    oplusCanvas.drawSmoothRoundRect(boundsRect, radius, radius, borderPaint, smoothWeight)
  }

  private fun applyBorderColor(color: BorderColor) {
    when (color) {
      BorderColor.GREY -> {
        // The shader is cleared because a paint shader takes precedence over its colour.
        borderPaint.shader = null
        borderPaint.color = greyColor
      }
      BorderColor.COLOR_FULL -> {
        val w = view.measuredWidth
        val h = view.measuredHeight

        borderPaint.shader = createSweepGradient(w / 2f, h / 2f, angle)
        // Paint alpha still scales shaded output, so it is reset to opaque after GREY_SHADE has
        // left the paint with alpha 0x8C.
        borderPaint.alpha = 255
      }
      BorderColor.GREY_SHADE -> {
        borderPaint.shader = null
        borderPaint.color = 0x8C000000.toInt()
      }
    }
  }

  /**
   * 绘制
   *
   * @param canvas Canvas
   */
  fun draw(canvas: Canvas) {
    if (!borderVisible) {
      return
    }
    val w = view.measuredWidth
    val h = view.measuredHeight
    val oplusCanvas = OplusCanvas(canvas)

    boundsRect.set(0f, 0f, w.toFloat(), h.toFloat())
    // Insetting by half the stroke keeps it inside the view. A 200×100 view with borderWidth 4 and
    // offset 0 gives (2, 2, 198, 98), so the stroke covers 0–4 px from each edge.
    boundsRect.inset(borderWidth / 2f + offset, borderWidth / 2f + offset)

    // The grey style returns before any save or clip, so neither clipping nor blur applies to it.
    if (borderColor == BorderColor.GREY) {
      applyBorderColor(BorderColor.GREY)
      drawBorder(oplusCanvas)
      return
    }

    if (!clipEnabled) {
      applyBorderColor(BorderColor.COLOR_FULL)
      drawBorder(oplusCanvas)
      return
    }

    // The clip is scoped by save and restoreToCount in finally, so it does not carry into the
    // host's later drawing even if a draw call throws.
    val id = canvas.save()

    try {
      borderPath.reset()

      // borderPath was just reset, and the shape added through this wrapper is read back from
      // borderPath for the clip.
      val oplusPath = OplusPath(borderPath)

      clipRect.set(0f, 0f, w.toFloat(), h.toFloat())
      // The clip rect is inset by a full stroke width, which is the stroke's inner edge. Clipping
      // this shape out removes anything drawn inside the border; in the example above it is (4, 4,
      // 196, 96).
      clipRect.inset(borderWidth + offset, borderWidth + offset)
      oplusPath.addSmoothRoundRect(clipRect, radius, radius, smoothWeight, Path.Direction.CW)

      canvas.clipOutPath(borderPath)

      val filter = blurMaskFilter
      if (filter != null) {
        borderPaint.maskFilter = filter
        // The shade is drawn first, blurred, under the gradient. The mask filter is cleared right
        // after so the gradient stroke stays sharp.
        applyBorderColor(BorderColor.GREY_SHADE)
        drawBorder(oplusCanvas)
        borderPaint.maskFilter = null
      }

      applyBorderColor(BorderColor.COLOR_FULL)
      drawBorder(oplusCanvas)

      if (animating) {
        // Removing before posting leaves at most one pending tick, even when several draws happen
        // within one tick interval.
        view.removeCallbacks(tick)
        view.postDelayed(tick, ANIM_TICK)
      }
    } finally {
      canvas.restoreToCount(id)
    }
  }

  /**
   * 设置边框颜色
   *
   * @param borderColor BorderColor
   */
  fun setBorderColor(borderColor: BorderColor) {
    // Setting the same colour again is ignored, so angle is reset to 0 only on an actual change.
    if (this.borderColor == borderColor) {
      LogUtils2.logDebug("GradientBorderRender", "setBorderColor not change and return")
      return
    }
    this.angle = 0f
    this.borderColor = borderColor
  }

  /**
   * 设置边框是否可见
   *
   * @param showBorder Boolean
   */
  fun setBorderVisible(showBorder: Boolean) {
    borderVisible = showBorder
  }

  /**
   * 设置边框线条宽度
   *
   * @param width Float
   */
  fun setBorderWidth(width: Float) {
    // The paint's width is synced here; nothing else copies borderWidth into the paint after
    // construction.
    borderWidth = width
    borderPaint.strokeWidth = width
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
  fun setSmoothWeight(weight: Float) {
    this.smoothWeight = weight
  }

}
