/*
 * A callback that receives the Exception a task carries.
 */
package com.oplus.aisubsystem.sdk.common.tasks

/**
 * OnExceptionListener
 */
interface OnExceptionListener {
    fun onException(exception: Exception)
}
