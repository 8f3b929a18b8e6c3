/*
 * A single-method callback that takes a Task, with the same signature as OnCompleteListener.
 */
package com.oplus.aisubsystem.sdk.common.tasks

/**
 * PendingResult
 */
interface PendingResult<TResult> {
    fun onComplete(task: Task<TResult>)
}
