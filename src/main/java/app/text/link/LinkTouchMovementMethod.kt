/*
 * A single shared LinkMovementMethod that keeps at most one pressed link across every TextView
 * using it. On touch down it maps the point to a text offset and marks the first
 * HighlightableLinkSpan there as pressed. Up, cancel or outside clears that state and redraws. On
 * up it then looks for any ClickableSpan at the offset and clicks it only if the offset lies
 * within the span and the release is inside the view's height; otherwise it removes the selection.
 * All other events go to the superclass.
 */
package app.text.link

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

object LinkTouchMovementMethod : LinkMovementMethod() {
    private var activeSpan: HighlightableLinkSpan? = null
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val x2 = x - widget.totalPaddingLeft // 计算点击位置相对于TextView内部空白区域的偏移量。
            val y2 = y - widget.totalPaddingTop // 计算点击位置相对于TextView内部空白区域的偏移量。
            // Adding scroll turns view coordinates into layout coordinates; for example, y 40 with
            // top padding 10 and scrollY 100 gives layout y 130.
            val x3 = x2 + widget.scrollX
            val y3 = y2 + widget.scrollY
            val line = widget.layout.getLineForVertical(y3)
            val off = widget.layout.getOffsetForHorizontal(line, x3.toFloat())
            val spans =
                buffer.getSpans(off, off, HighlightableLinkSpan::class.java)
            // While a span is already active, a new down event marks nothing.
            if (activeSpan == null) {
                if (spans.isNotEmpty()) {
                    val span = spans[0]
                    span.pressed = true
                    widget.invalidate()
                    activeSpan = span
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_OUTSIDE) {
            if (activeSpan != null) {
                activeSpan!!.pressed = false
                activeSpan = null
                widget.invalidate()
            }
        }
        val action = event.action
        // By this point the up branch above has already cleared the pressed state, so the link
        // repaints in its normal colour.
        if (action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val x2 = x - widget.totalPaddingLeft // 计算点击位置相对于TextView内部空白区域的偏移量。
            val y2 = y - widget.totalPaddingTop // 计算点击位置相对于TextView内部空白区域的偏移量。
            val x3 = x2 + widget.scrollX
            val y3 = y2 + widget.scrollY
            val line = widget.layout.getLineForVertical(y3)
            val off = widget.layout.getOffsetForHorizontal(line, x3.toFloat())
            val spans =
                buffer.getSpans(
                    off, off,
                    ClickableSpan::class.java
                )
            if (spans.isNotEmpty()) {
                val span = spans[0]
                val start = buffer.getSpanStart(span)
                val end = buffer.getSpanEnd(span)
                // The y check rejects releases above or below the view; for example, with
                // measuredHeight 200 an up event at y 250 does not click.
                if (off >= start && off <= end && y <= widget.measuredHeight && y >= 0) {
                    span.onClick(widget)
                } else {
                    Selection.removeSelection(buffer)
                }
                // Once a ClickableSpan is found the event is consumed, so the superclass never
                // sees that up event.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
