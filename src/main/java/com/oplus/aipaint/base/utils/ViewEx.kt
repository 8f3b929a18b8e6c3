/*
 * Lets a dialog handle the back gesture through the predictive-back dispatcher, running
 * gestureCallback on back. The callback is unregistered when the dialog is dismissed.
 * OnBackInvokedDispatcher exists only from API 33, so callers must check the version.
 */
package com.oplus.aipaint.base.utils

import android.app.Dialog
import android.content.DialogInterface
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.oplus.aipaint.common.utils.LogUtils2

fun Dialog.onBackInvokedAboveTiramisu(
    onDismissListener: DialogInterface.OnDismissListener? = null,
    gestureCallback: () -> Unit,
) {
    val backInvokedCallback = OnBackInvokedCallback {
        LogUtils2.logDebugLazy(TAG) {
            "onBackInvokedAboveTiramisu back gesture invoke"
        }
        gestureCallback.invoke()
    }
    onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedCallback)
    // This replaces any earlier dismiss listener, so the given one is chained after unregistering.
    setOnDismissListener {
        LogUtils2.logDebugLazy(TAG) {
            "onBackInvokedAboveTiramisu onDismissListener"
        }
        onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backInvokedCallback)
        onDismissListener?.onDismiss(it)
    }
}

private const val TAG = "ViewEx"
