/*
 * Draws a row of colorsCount filled circles that overlap by a quarter of their diameter, using
 * colors supplied as strings through setColors. A constructor first fixes the diameter and border
 * width, from attributes or defaults, and computeLayout then derives the radius, spacing, step and
 * first centre. setColors depends on those values to place each circle, and onMeasure sets the
 * vertical centre. onDraw paints the circles right to left inside an offscreen layer, outlining
 * each with a border ring or with a cleared ring that cuts into the neighbouring circle.
 */
package com.oplus.aipaint.chart.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.oplus.aipaint.chart.R
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.base.R as BaseR

class ColorOptionView : View {

    companion object {
        private const val TAG = "ColorOptionView"

        /**
         * Uses the same formula as onMeasure for three circles: 3d + 2b − 2·0.25d. With an 18 px
         * diameter and a 1 px border this gives 54 + 2 − 9 = 47.
         */
        fun calculateDefaultWidth(context: Context): Int {
            val dp18 = context.resources.getDimension(BaseR.dimen.dp_18)
            val borderWidth = context.resources.getDimension(BaseR.dimen.dp_1) * 2
            return (dp18 * 3 + borderWidth - 0.25f * dp18 * 2).toInt()
        }
    }

    /**
     * This constructor has no attributes, so it uses the default dimensions and keeps colorsCount
     * at 3.
     */
    constructor(context: Context) : super(context) {
        circleDiameter = resources.getDimension(BaseR.dimen.dp_18)
        borderWidth = resources.getDimension(BaseR.dimen.dp_1)
        computeLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs, 0, 0)
        computeLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        readAttributes(attrs, defStyleAttr, 0)
        computeLayout()
    }

    private var radius: Float = 0f
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * This is both the number of circles drawn and the minimum list size setColors accepts.
     */
    private var colorsCount = 3
    private var circleDiameter = 0f
    private var borderWidth = 0f
    private var spacing = 0f
    private var step = 0f
    private var centerY = 0f
    private var firstCenterX = 0f
    private var isHollow = false //判断是否是空心圆，即颜色与背景色相同
    private var borderColor = resources.getColor(R.color.color_option_border_color)
    private var indicatorColor = resources.getColor(R.color.image_color_segment_button_indicator)
    private val containerColor = resources.getColor(com.support.appcompat.R.color.coui_color_container4)
    private val colors: ArrayList<Int> = ArrayList()
    private val centerXs: ArrayList<Float> = ArrayList()
    /**
     * The CLEAR mode erases every pixel under the stroke, leaving a transparent ring around a
     * circle where it overlaps its neighbour.
     */
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    /**
     * With an 18 px diameter and a 1 px border this gives radius 9, spacing 4.5, first centre 10
     * and step 13.5, so the centres land at 10, 23.5 and 37.
     */
    private fun computeLayout() {
        radius = circleDiameter / 2
        spacing = 0.25f * circleDiameter
        firstCenterX = radius + borderWidth
        step = circleDiameter - spacing
        paint.strokeWidth = borderWidth
    }

    private fun readAttributes(attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.ColorOptionView,
            defStyleAttr, defStyleRes
        )
        colorsCount = typedArray.getInteger(R.styleable.ColorOptionView_colorsCount, 3)
        circleDiameter = typedArray.getDimension(
            R.styleable.ColorOptionView_circleDiameter,
            resources.getDimension(BaseR.dimen.dp_18)
        )
        borderWidth = typedArray.getDimension(
            R.styleable.ColorOptionView_borderWidth,
            resources.getDimension(BaseR.dimen.dp_1)
        )
        // The styled attributes must be recycled after reading.
        typedArray.recycle()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing into a separate layer keeps the CLEAR stroke from erasing anything beneath this
        // view; the layer is composited back at restoreToCount.
        val saved = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        // The last circle is painted first, so each earlier circle covers the right neighbour it
        // overlaps.
        for (i in centerXs.indices.reversed()) {
            drawColorCircle(canvas, colors[i], centerXs[i])
        }
        canvas.restoreToCount(saved)
    }

    private fun drawColorCircle(canvas: Canvas, color: Int, centerX: Float) {
        paint.color = color
        paint.style = Paint.Style.FILL
        canvas.drawCircle(centerX, centerY, radius, paint)
        paint.style = Paint.Style.STROKE
        paint.color = borderColor
        // If any colour matches the container or indicator colour, every circle gets a visible
        // border so it stands out against the background. Otherwise the ring is erased.
        if (isHollow) {
            canvas.drawCircle(centerX, centerY, radius, paint)
        } else {
            paint.xfermode = clearXfermode
            canvas.drawCircle(centerX, centerY, radius, paint)
            paint.xfermode = null
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Matches the layout spacing: three circles of 18 px with a 1 px border give 47 px wide
        // and 20 px high.
        val desiredWidth =
            (colorsCount * circleDiameter + borderWidth * 2 - spacing * (colorsCount - 1)).toInt()
        val desiredHeight = (circleDiameter + borderWidth * 2).toInt()
        // centerY follows the desired height rather than the resolved height, so a taller resolved
        // size leaves the circles near the top.
        centerY = desiredHeight / 2f
        val resolvedWidth = resolveSize(desiredWidth, widthMeasureSpec)
        val resolvedHeight = resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(resolvedWidth, resolvedHeight)
    }

    fun setColors(colors: List<String>) {
        // A list that is too short is rejected and the previous colours stay; entries beyond
        // colorsCount are ignored.
        if (colors.size < colorsCount) {
            LogUtils2.logWarn(TAG, "setColors parameter error")
            return
        }
        this.colors.clear()
        this.centerXs.clear()
        var centerX = firstCenterX
        for (i in 0 until colorsCount) {
            val colorStr = colors[i]
            // A colour that fails to parse adds neither a colour nor a centre, so both lists stay
            // the same length for onDraw. centerX only advances after a successful parse, so if
            // entry 1 fails, entry 2 is drawn at 23.5 instead of 37.
            runCatching {
                this.colors.add(Color.parseColor(colorStr))
                if (i > 0) {
                    centerX += step
                }
                this.centerXs.add(centerX)
            }.onFailure {
                LogUtils2.logError(TAG, "setColors, parse color($colorStr) error:$it")
            }
        }
        // The check compares the parsed colour ints, so it is an exact match against the two
        // resource colours.
        isHollow = this.colors.contains(containerColor) || this.colors.contains(indicatorColor)
        invalidate()
    }
}
