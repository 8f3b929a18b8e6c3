/*
 * Listener that TaskImpl calls on its executor when the task times out.
 */
package com.oplus.aisubsystem.sdk.common.tasks

/**
 * OnTimeoutListener
 */
interface OnTimeoutListener {
    fun onTimeout()
}
