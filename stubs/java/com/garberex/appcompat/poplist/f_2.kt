// Stand-in for the vendor UI library's popup list window (com.garberex.appcompat.poplist): a
// ListPopupWindow of q_2 items. l0() sets the items, p0() the item click, u0() shows it under a view.
package com.garberex.appcompat.poplist

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.PopupWindow

class f_2(context: Context?) {
    private val context: Context = context!!
    private val window = ListPopupWindow(this.context)

    fun l0(items: List<q_2>) {
        window.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, items))
    }

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener) {
        window.setOnDismissListener(listener)
    }

    fun p0(listener: (AdapterView<*>?, View?, Int, Long) -> Unit) {
        window.setOnItemClickListener { parent, view, position, id -> listener(parent, view, position, id) }
    }

    /** Settings: true makes the window modal, so a touch outside it closes it and goes no further. */
    fun h(modal: Boolean) {
        window.isModal = modal
    }

    fun u0(anchor: View?) {
        window.anchorView = anchor
        window.show()
    }

    /** Shows the list anchored on a view, moved by the given offsets. */
    fun v0(anchor: View, xOffset: Int, yOffset: Int) {
        window.anchorView = anchor
        window.horizontalOffset = xOffset
        window.verticalOffset = yOffset
        window.show()
    }

    fun dismiss() {
        window.dismiss()
    }

    val isShowing: Boolean get() = window.isShowing
}
