/*
 * Listener for a task's cancellation, added through addOnCanceledListener.
 */
package com.oplus.aisubsystem.sdk.common.tasks

/**
 * OnCanceledListener
 */
interface OnCanceledListener {
    fun onCanceled()
}
