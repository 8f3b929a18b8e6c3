package com.oplus.aipaint.base.widget.toast

import android.view.View
import com.garberex.appcompat.snackbar.COUISnackBar

/**
 * Helper object to centralize the creation of SnackBars.
 */
object SnackBarHelper {

    /**
     * The duration is passed straight to COUISnackBar.make and defaults to 3000.
     */
    fun createSnackBar(view: View, text: String, duration: Int = 3000): COUISnackBar {
        val snackBar = COUISnackBar.make(view, text, duration)

        return snackBar
    }
}
