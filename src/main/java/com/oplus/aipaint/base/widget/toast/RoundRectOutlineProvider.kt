/*
 * Gives a view an outline that is a rounded rectangle over its full bounds with a fixed radius; a
 * null view yields a 0x0 rectangle.
 */
package com.oplus.aipaint.base.widget.toast

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class RoundRectOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val width = view?.width?:0
        val height = view?.height?:0
        val rect = Rect(0, 0, width, height)
        outline?.setRoundRect(rect, radius)
    }
}
