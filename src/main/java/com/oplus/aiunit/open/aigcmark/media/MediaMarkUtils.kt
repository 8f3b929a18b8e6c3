/*
 * Renders a string into a padded ARGB_8888 bitmap with optional typeface, shadow, background and
 * stroke, and writes a bitmap to a file as PNG. The two private helpers do not call each other.
 * Text rendering configures one Paint, measures the text with it, sizes the bitmap from padding
 * plus shadow extent, then draws fill and/or stroke passes onto a Canvas. An out-of-memory error
 * while allocating, or any exception while saving, is logged and turned into null or false.
 */
package com.oplus.aiunit.open.aigcmark.media

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.oplus.aiunit.core.utils.AILog
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs

class MediaMarkUtils {

    /**
     * 创建包含指定文本的Bitmap，支持高度自定义的样式设置
     * @param text 要显示的文本内容
     * @param textColor 文字填充颜色（ARGB格式）
     * @param textSize 文字大小（像素）
     * @param horizontalPadding 水平内边距（像素）
     * @param verticalPadding 垂直内边距（像素）
     * @param backgroundColor 背景颜色（ARGB格式，0表示透明背景）
     * @param paintStyle 绘制样式：填充、描边或两者
     * @param typeface 自定义字体（null使用系统默认字体）
     * @param typeFaceStyle 字体样式：Typeface.NORMAL（常规）、Typeface.BOLD（粗体）、Typeface.ITALIC（斜体）或两者组合
     * @param borderWidth 描边宽度（像素），仅当paintStyle为STROKE或FILL_AND_STROKE时有效
     * @param borderColor 描边颜色（ARGB格式），仅当paintStyle为STROKE或FILL_AND_STROKE时有效
     * @param shadowRadius 阴影模糊半径，0表示无阴影
     * @param shadowColor 阴影颜色（ARGB格式）
     * @param shadowDx 阴影X轴偏移量
     * @param shadowDy 阴影Y轴偏移量
     * @return 创建的Bitmap，如果文本为空或创建失败则返回null
     */
    @Suppress("LongParameterList", "CyclomaticComplexMethod")
    private fun createTextBitmap(
        text: String?,
        textColor: Int,
        textSize: Float = 48f,
        horizontalPadding: Float = 16f,
        verticalPadding: Float = 16f,
        backgroundColor: Int = Color.TRANSPARENT,
        paintStyle: Paint.Style = Paint.Style.FILL,
        typeface: Typeface? = null,
        typeFaceStyle: Int = Typeface.NORMAL,
        borderWidth: Float = 0f,
        borderColor: Int = Color.TRANSPARENT,
        shadowRadius: Float = 0f,
        shadowColor: Int = Color.TRANSPARENT,
        shadowDx: Float = 0f,
        shadowDy: Float = 0f
    ): Bitmap? {
        // 空字符串检查
        val safeText = text ?: ""
        // Both null and empty text return null before any Paint or bitmap is allocated.
        if (safeText.isEmpty()) return null

        // 初始化Paint对象并配置基础属性
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = textSize
            // A given typeface is restyled with typeFaceStyle; without one, the system default in
            // that style is used.
            this.typeface = (typeface?.let {
                Typeface.create(it, typeFaceStyle)
            } ?: Typeface.defaultFromStyle(typeFaceStyle))
            // The shadow is drawn only when the radius is positive and the colour is
            // non-transparent, yet the shadow values below still enlarge the bitmap either way.
            if (shadowRadius > 0 && shadowColor != Color.TRANSPARENT) {
                setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
            }
        }

        // 测量文本尺寸
        val textWidth = paint.measureText(safeText)
        val fontMetrics = paint.fontMetrics
        // Ascent is negative in Android font metrics, so descent minus ascent yields the full line
        // height.
        val textHeight = fontMetrics.descent - fontMetrics.ascent

        // 考虑阴影扩展
        val extraSpace = maxOf(
            shadowRadius * 2,  // 阴影影响范围
            abs(shadowDx),  // 水平阴影偏移
            abs(shadowDy)   // 垂直阴影偏移
        )

        // 创建包含所有额外空间的Bitmap
        val bitmapWidth = (2 * horizontalPadding + textWidth + extraSpace).toInt()
        // For example, a text width of 100.5, default 16 padding, shadow radius 4 and dx 3 give
        // extraSpace max(8, 3, 0) = 8 and width (32 + 100.5 + 8).toInt() = 140, with the fraction
        // truncated.
        val bitmapHeight = (2 * verticalPadding + textHeight + extraSpace).toInt()

        val bitmap = try {
            Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            // The apply block logs first, and the enclosing function then returns null.
            return null.apply {
                AILog.d("BitmapCreation", "Failed to create bitmap", e)
            }
        }

        // 在Canvas上绘制
        Canvas(bitmap ?: return null).let { canvas ->
            // 绘制背景
            if (backgroundColor != Color.TRANSPARENT) {
                canvas.drawColor(backgroundColor)
            }

            // 计算文字绘制位置（考虑左侧阴影扩展）
            val x = horizontalPadding + maxOf(shadowRadius, abs(shadowDx))
            // Subtracting the negative ascent places the glyph tops at verticalPadding. With
            // padding 16, ascent -44 and no shadow, the baseline is 60.
            val y = verticalPadding - fontMetrics.ascent + maxOf(shadowRadius, abs(shadowDy))

            // 按绘制样式绘制文字
            when (paintStyle) {
                Paint.Style.FILL -> {
                    paint.apply {
                        style = Paint.Style.FILL
                        color = textColor
                    }
                    canvas.drawText(safeText, x, y, paint)
                }
                Paint.Style.STROKE -> {
                    // With no positive border width or no visible border colour, STROKE draws no
                    // text, and the bitmap holds only the background.
                    if (borderWidth > 0 && borderColor != Color.TRANSPARENT) {
                        paint.apply {
                            style = Paint.Style.STROKE
                            color = borderColor
                            strokeWidth = borderWidth
                        }
                        canvas.drawText(safeText, x, y, paint)
                    }
                }
                // The fill is drawn first so that the later stroke pass outlines over the filled
                // glyph edges.
                Paint.Style.FILL_AND_STROKE -> {
                    // 先绘制填充
                    paint.apply {
                        style = Paint.Style.FILL
                        color = textColor
                    }
                    canvas.drawText(safeText, x, y, paint)

                    // 再绘制描边
                    if (borderWidth > 0 && borderColor != Color.TRANSPARENT) {
                        paint.apply {
                            style = Paint.Style.STROKE
                            color = borderColor
                            strokeWidth = borderWidth
                        }
                        canvas.drawText(safeText, x, y, paint)
                    }
                }
            }
        }

        return bitmap
    }

    /**
     * 保存Bitmap到文件
     * @param bitmap 要保存的Bitmap
     * @param filePath 文件路径
     * @return 保存是否成功
     */
    private fun saveBitmapToFile(bitmap: Bitmap, filePath: String): Boolean {
        return try {
            val file = File(filePath)
            val directory = file.parentFile
            // The result of mkdirs is not checked; a failure surfaces when the stream opens. A
            // path with no parent fails here and ends in the catch.
            if (!directory.exists()) {
                directory.mkdirs()
            }

            // use closes the stream even if compress throws. compress reports success as a
            // Boolean, and the quality of 100 has no effect for lossless PNG.
            val saved = FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            saved
        } catch (e: Exception) {
            AILog.d("SaveBitmap", "Failed to save bitmap to $filePath", e)
            // Every exception, from I/O or otherwise, is logged and reported only as false.
            false
        }
    }
}
