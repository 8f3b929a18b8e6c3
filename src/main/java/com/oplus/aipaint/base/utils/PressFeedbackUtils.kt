/*
 * Attaches press-state feedback to a view by forwarding touch down, up and cancel events to a
 * TouchFeedback created for that view.
 */
package com.oplus.aipaint.base.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import feedback.TouchFeedback

object PressFeedbackUtils {

    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun setPressFeedback(play: View) {
        val touchFeedback = TouchFeedback(play, 0)
        // Setting this listener replaces any touch listener already set on the view.
        play.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchFeedback.setPressed(true)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchFeedback.setPressed(false)
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click and press
            // handling still runs.
            false
        }
    }
}
