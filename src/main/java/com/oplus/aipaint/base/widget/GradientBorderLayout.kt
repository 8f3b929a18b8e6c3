/*
 * Puts a rounded gradient border on a LinearLayout by delegating it to a GradientBorderRender that
 * each constructor creates and configures identically. The stroke width comes from dp_1_3, the
 * radius from dp_8, and the smooth weight is 1.5. The border stays hidden until setBorderVisible
 * or setLoadingBorder turns it on, and both of those invalidate. setRadius and setSmoothWeight
 * only change what the next draw uses.
 */
package com.oplus.aipaint.base.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.LinearLayout
import com.oplus.aipaint.base.R

class GradientBorderLayout : LinearLayout {

  private val borderRender: GradientBorderRender

  companion object {}

  constructor(context: Context) : super(context) {
    borderRender = GradientBorderRender(this)
    // The renderer already starts as COLOR_FULL, so this call takes its unchanged branch and
    // returns after a debug log.
    borderRender.setBorderColor(GradientBorderRender.BorderColor.COLOR_FULL)
    borderRender.setBorderWidth(resources.getDimensionPixelSize(R.dimen.dp_1_3).toFloat())
    borderRender.setRadius(resources.getDimensionPixelSize(R.dimen.dp_8).toFloat())
    borderRender.setSmoothWeight(1.5f)
    // A LinearLayout without a background skips onDraw, where the border is drawn.
    setWillNotDraw(false)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    borderRender = GradientBorderRender(this)
    borderRender.setBorderColor(GradientBorderRender.BorderColor.COLOR_FULL)
    borderRender.setBorderWidth(resources.getDimensionPixelSize(R.dimen.dp_1_3).toFloat())
    borderRender.setRadius(resources.getDimensionPixelSize(R.dimen.dp_8).toFloat())
    borderRender.setSmoothWeight(1.5f)
    setWillNotDraw(false)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // onDraw runs before children are dispatched, so child views paint over this border.
    borderRender.draw(canvas)
  }

  /**
   * 设置边框是否可见
   *
   * @param visible Boolean
   */
  fun setBorderVisible(visible: Boolean) {
    this.borderRender.setBorderVisible(visible)
    invalidate()
  }

  /**
   * 显示加载边框并设置圆角
   *
   * @param borderRadius Float
   */
  fun setLoadingBorder(borderRadius: Float) {
    this.borderRender.setBorderVisible(true)
    this.borderRender.setRadius(borderRadius)
    invalidate()
  }

  /**
   * 设置圆角尺寸
   *
   * @param radius Float
   */
  fun setRadius(radius: Float) {
    this.borderRender.setRadius(radius)
  }

  /**
   * 设置圆角平滑度
   *
   * @param weight Float
   */
  fun setSmoothWeight(weight: Float) {
    this.borderRender.setSmoothWeight(weight)
  }

}
