/*
 * Contract for closing panel dialogs, optionally running a callback, and finishing every panel.
 */
package com.oplus.aipaint.base.activity

interface PanelController {
    fun dismissPanelDialog(callBack: (() -> Unit)? = null)

    fun finishAllPanel(fromGallery: Boolean = false, isExitApp: Boolean = false)
}
