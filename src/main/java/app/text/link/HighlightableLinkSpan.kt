/*
 * A link span drawn in the theme's couiColorLink colour. While pressed, which
 * LinkTouchMovementMethod sets on touch down, the span uses alpha 77 of 255, about 30%. onClick
 * only clears the TextView highlight colour, so a tap leaves no highlight box; subclasses add the
 * action.
 */
package app.text.link

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

import com.support.appcompat.R

import theme.ColorUtils2

open class HighlightableLinkSpan(private val context: Context) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (widget is TextView) {
            widget.highlightColor = Color.TRANSPARENT
        }
    }

    var pressed: Boolean = false
    override fun updateDrawState(ds: TextPaint) {
        val color = ColorUtils2.getThemeColor(this.context, R.attr.couiColorLink)
        @ColorInt val pressedColor =
            if (this.pressed) ColorUtils.setAlphaComponent(color, 77) else color
        ds.setColor(pressedColor)
    }
}
