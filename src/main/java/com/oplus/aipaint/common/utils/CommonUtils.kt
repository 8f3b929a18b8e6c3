package com.oplus.aipaint.common.utils

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.MotionEvent
import android.view.View
import feedback.TouchFeedback
import kotlin.math.abs

object CommonUtils {

    /**
     * Shared by every caller, so one accepted click suppresses clicks on any view for the
     * interval.
     */
    private var lastClickTime: Long = 0

    /**
     * Determines if a click event has occurred within a specified interval, last click time stored in "lastClickTime"
     * @param interval The time interval in milliseconds.
     * @return True if a click event has occurred within the specified interval, otherwise false.
     */
    @JvmStatic
    fun isDuplicateClick(interval: Long = 500): Boolean {
        val currentClickTime = System.currentTimeMillis()
        // abs means a clock moved backwards by less than the interval also counts as a duplicate.
        val timeInterval = abs(currentClickTime - lastClickTime)
        val isDuplicate: Boolean
        // Duplicates leave lastClickTime unchanged, so the window starts at the last accepted
        // click, e.g. clicks at 0, 300 and 600 with 500: 300 is rejected, 600 accepted.
        if (timeInterval < interval) {
            //has duplicate click
            isDuplicate = true
        } else {
            lastClickTime = currentClickTime
            isDuplicate = false
        }
        LogUtils2.logDebug("CommonUtils", "isDuplicateClick: $isDuplicate")
        return isDuplicate
    }


    /**
     * enabled press down click feedback
     * @param view The view the click feedback should apply on
     */
    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun setClickFeedback(view: View?) {
        // With a null view no listener is attached, and the feedback object goes unused.
        val feedbackUtils = TouchFeedback(view, 0)
        view?.setOnTouchListener { v: View, event: MotionEvent? ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    feedbackUtils.setPressed(true)
                }
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                    feedbackUtils.setPressed(false)
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            false
        }
    }

    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun setClickFeedbackWithDrawables(view: View?, resNormal: Int, resPressed: Int) {
        val feedbackUtils = TouchFeedback(view, 0)
        view?.setOnTouchListener { v: View, event: MotionEvent? ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The pressed drawable is set on down and restored on both up and cancel, so
                    // an aborted gesture does not leave it pressed.
                    view.setBackgroundResource(resPressed)
                    feedbackUtils.setPressed(true)
                }
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                    view.setBackgroundResource(resNormal)
                    feedbackUtils.setPressed(false)
                }
            }
            false
        }
    }

    @JvmStatic
    fun dpToPx(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        // Uses system density and rounds to nearest, e.g. 10dp at density 2.75 -> 27.5 + 0.5 ->
        // 28.
        return (dpValue * scale + 0.5f).toInt()
    }

}
