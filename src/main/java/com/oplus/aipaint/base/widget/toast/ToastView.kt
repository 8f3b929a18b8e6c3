/*
 * Inflates the toast layout into a FrameLayout, then sizes and rounds it to fit its text and the
 * current window width class. setToastText only stores and styles the text. The width and corner
 * work runs in onAttachedToWindow and again on each configuration change, through callbacks that
 * are registered only while the view is attached. The width comes from setMaxWidthAccordingToText,
 * which picks a maximum per size class through calculateWidth and adjustExpandedWidth. It then
 * passes to updateTextView, which sets maxWidth and chooses the corner radius.
 */
package com.oplus.aipaint.base.widget.toast

import util.AppContextHolder
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.garberex.appcompat.textview.COUITextView
import com.garberex.component.responsiveui.ResponsiveUIModel
import com.garberex.component.responsiveui.window.LayoutGridWindowSize
import com.garberex.component.responsiveui.window.WindowWidthSizeClass
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppLogger
import kotlin.jvm.JvmField

class ToastView(@JvmField val context: Context
) : FrameLayout(context) {
    private val root: View = LayoutInflater.from(context).inflate(R.layout.layout_float_toast, this)
    private val textView: COUITextView = root.findViewById(R.id.toast_content)
    private val icon = root.findViewById<ImageView>(R.id.toast_icon)
    private var toastText: CharSequence? = null

    companion object {
    }

    /**
     * Recomputes width and corners after a configuration change, since the screen width and size
     * class read in setMaxWidthAccordingToText may have changed.
     */
    private val configCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(configuration: Configuration) {
            AppLogger.logDebug("ToastView", "onConfigurationChanged")
            toastText?.let { setMaxWidthAccordingToText(it) }
            applyIconCorners()
        }

        override fun onLowMemory() {
        }
    }

    init {
        AppContextHolder.setLayerType(this, 2)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Text set before attaching is laid out here; with no text yet, only the icon corners are
        // applied.
        toastText?.let {
            setMaxWidthAccordingToText(it)
        }
        applyIconCorners()
        // Paired with the unregister in onDetachedFromWindow, so the callbacks do not outlive the
        // window.
        context.registerComponentCallbacks(configCallbacks)
        AppLogger.logDebug("ToastView", "onAttachedToWindow")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.unregisterComponentCallbacks(configCallbacks)
        AppLogger.logDebug("ToastView", "onDetachedFromWindow")
    }


    /**
     * Null or empty text is rejected and leaves the previous toastText and view content unchanged.
     */
    fun setToastText(text: CharSequence?) {
        if (TextUtils.isEmpty(text)) {
            AppLogger.logError("ToastView", "setToastText isEmpty")
            return
        }
        AppLogger.logDebug("ToastView", "setToastText")
        toastText = text
        val fontSize = resources.getDimension(R.dimen.sp_14)
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        textView.setTextColor(resources.getColor(R.color.toast_text_color))
        root.setBackgroundResource(R.drawable.toast_layout_bg)
    }

    /**
     * Sets the maximum width based on the content of the text.
     *
     * @param text The text to be displayed.
     */
    private fun setMaxWidthAccordingToText(text: CharSequence) {
        AppLogger.logDebug("ToastView", "setMaxWidthAccordingToText")

        // Compact windows use the fixed dp_244 width; Medium and Expanded derive it from the
        // responsive grid; any other class falls back to dp_244.
        val wwsc: WindowWidthSizeClass =
            WindowWidthSizeClass.fromWidth(context, context.resources.displayMetrics.widthPixels)
        if (wwsc == WindowWidthSizeClass.Compact) {
            updateTextView(
                text, context.resources
                    .getDimensionPixelSize(R.dimen.dp_244)
            )
        } else if (wwsc == WindowWidthSizeClass.Medium) {
            updateTextView(
                text,
                calculateWidth(1, text)
            )
        } else if (wwsc == WindowWidthSizeClass.Expanded) {
            updateTextView(
                text,
                calculateWidth(2, text)
            )
            // adjustExpandedWidth may have put a shortened prefix into the text view while
            // measuring, so the full text is put back here.
            textView.text = text
        } else {
            updateTextView(
                text, context.resources
                    .getDimensionPixelSize(R.dimen.dp_244)
            )
        }
    }


    /**
     * type 1 spans 6 grid columns and type 2 spans 8, each minus dp_62; empty text or any other
     * type returns dp_244.
     */
    private fun calculateWidth(type: Int, text: CharSequence): Int {
        if (TextUtils.isEmpty(text)) {
            return context.resources
                .getDimensionPixelSize(R.dimen.dp_244)
        }
        AppLogger.logDebug("ToastView", "calculateWidth: type :$type")
        val widthPixels: Int = context.resources.displayMetrics.widthPixels
        val heightPixels: Int = context.resources.displayMetrics.heightPixels
        val responsiveUiModel: ResponsiveUIModel =
            ResponsiveUIModel(context, LayoutGridWindowSize(widthPixels, heightPixels))
        if (type == 1) {
            return responsiveUiModel.calculateGridWidth(6) - context.resources
                .getDimensionPixelSize(R.dimen.dp_62)
        } else if (type == 2) {
            return adjustExpandedWidth(
                responsiveUiModel.calculateGridWidth(8) - context.resources
                    .getDimensionPixelSize(R.dimen.dp_62), text
            )
        }
        return context.resources.getDimensionPixelSize(R.dimen.dp_244)
    }

    /**
     * Measures textView.text rather than the text parameter, so it works on whatever the view
     * currently shows. Example: take a 30-character text whose second line is at most half as wide
     * as the first. It is cut to (30 * 0.66 + 1).toInt() = 20 characters and laid out again at
     * defaultWidth, and that first line's width becomes the result.
     */
    private fun adjustExpandedWidth(defaultWidth: Int, text: CharSequence): Int {
        // expand mode: if two lines are needed and line2width <= line1width/2,
        // shorten the text and use the width of its first line
        val textLayout: StaticLayout =
            createTextLayout(defaultWidth)
                ?: return defaultWidth
        val lineNumbers: Int = textLayout.lineCount
        // Single-line text already fits, so the grid width is kept.
        if (lineNumbers < 2) {
            return defaultWidth
        }
        val line1Width: Float = textLayout.getLineWidth(0)
        val line2Width: Float = textLayout.getLineWidth(1)
        AppLogger.logDebug(
            "ToastView", "changeExpandedWidth: line1Width : " + line1Width +
                    " , line2Width :" + line2Width
        )
        if (line2Width <= line1Width / 2f) {
            val newIndex: Int = (text.length * 0.66f + 1).toInt()
            textView.text = text.subSequence(0, newIndex)
            val newLayout: StaticLayout =
                createTextLayout(defaultWidth)
                    ?: return defaultWidth
            val maxWidth: Float = newLayout.getLineWidth(0)
            // A measured width of zero is not used as a maximum; the grid width is returned
            // instead.
            if (maxWidth == 0f) {
                return defaultWidth
            }
            AppLogger.logDebug("ToastView", "changeExpandedWidth: maxWidth : $maxWidth")
            return maxWidth.toInt()
        }
        return defaultWidth
    }

    /**
     * Counts lines at the fixed dp_244 width using the text view's paint, regardless of the
     * targetWidth given to updateTextView; null text counts as 0 lines.
     */
    private fun countLines(text: String?): Int {
        if (text == null) {
            return 0
        }

        val width: Int = context.resources.getDimensionPixelSize(R.dimen.dp_244)
        val alignment: StaticLayout = StaticLayout(
            text,
            textView.paint,
            width,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f,
            0.0f,
            false
        )
        return alignment.lineCount
    }

    /**
     * Copies the text view's layout settings so the line breaks match what it would draw. Before
     * the view is measured its width is 0, so defaultWidth is used instead; null is returned only
     * if that is also non-positive.
     */
    private fun createTextLayout(defaultWidth: Int): StaticLayout? {
        var viewTextWidth: Int =
            textView.width - textView.compoundPaddingLeft - textView.compoundPaddingRight
        if (viewTextWidth <= 0) {
            AppLogger.logError("ToastView", "getTextViewLines: error text width is $viewTextWidth")
            viewTextWidth = defaultWidth
        }
        if (viewTextWidth <= 0) {
            AppLogger.logError(
                "ToastView",
                "getTextViewLines: error text width and error default $defaultWidth"
            )
            return null
        }

        val builder: StaticLayout.Builder = StaticLayout.Builder.obtain(
            textView.text, 0, textView.text.length,
            textView.paint,
            viewTextWidth
        )
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
            .setIncludePad(textView.includeFontPadding)
            .setBreakStrategy(textView.breakStrategy)
            .setHyphenationFrequency(textView.hyphenationFrequency)
            .setMaxLines(if (textView.maxLines == -1) Int.MAX_VALUE else textView.maxLines)
            .setJustificationMode(textView.justificationMode)
        // Ellipsizing is applied only when the text view has no key listener.
        if (textView.ellipsize != null && textView.keyListener == null) {
            builder.setEllipsize(textView.ellipsize)
                .setEllipsizedWidth(viewTextWidth)
        }

        return builder.build()
    }

    /**
     * Clips the icon to a dp_5 rounded outline; called on attach and on each configuration change.
     */
    private fun applyIconCorners() {
        applyRoundCornersRes(context.resources, icon, R.dimen.dp_5)
    }

    /**
     * change text view style based on text lines
     * one line: smaller corner radius
     * more lines: larger corner radius
     * @param text
     * @param targetWidth
     */
    private fun updateTextView(text: CharSequence, targetWidth: Int) {
        // The radius is dp_32 for multi-line text and dp_24 for a single line. The background
        // changes from the drawable set in setToastText to a plain color, clipped by the rounded
        // outline.
        textView.maxWidth = targetWidth
        val lines: Int = countLines(text.toString())
        textView.setTextColor(context.getColor(R.color.toast_text_color))
        root.setBackgroundColor(context.getColor(R.color.toast_bg_color))
        var radius: Float = if (lines > 1) {
            resources.getDimension(R.dimen.dp_32)
        } else {
            resources.getDimension(R.dimen.dp_24)
        }
        AppLogger.logDebug(
            "ToastView",
            "updateTextView targetWidth:" + targetWidth + " lines:" + lines + " radius:" + radius
        )
        applyRoundCorners(context.resources, root, radius)
    }
}
