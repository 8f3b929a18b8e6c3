/*
 * Groups an outline edit menu's position with its list of items.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class OutlineEditMenuInfo(
    val position: ChartClickPosition,
    val menus: List<OutlineEditMenuItem>
)
