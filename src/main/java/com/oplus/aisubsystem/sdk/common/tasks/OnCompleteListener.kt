/*
 * A callback that is handed the Task itself, so it can inspect any outcome.
 */
package com.oplus.aisubsystem.sdk.common.tasks

/**
 * OnCompleteListener
 */
interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)

}
