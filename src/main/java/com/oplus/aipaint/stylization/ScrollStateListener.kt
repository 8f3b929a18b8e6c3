/*
 * Keeps the shadow decoration's scrolling flag in step with the list's scroll state, then redraws
 * the list.
 */
package com.oplus.aipaint.stylization

import androidx.recyclerview.widget.RecyclerView

import com.oplus.aipaint.base.view.HorizontalShadowDecoration

class ScrollStateListener(
    private val decoration: HorizontalShadowDecoration,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Dragging and settling both count as scrolling; only the idle state clears the flag.
        decoration.setScrolling(newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
        // Decorations draw during the list's draw pass, so invalidating makes the new flag show at
        // once.
        recyclerView.invalidate()
    }
}
