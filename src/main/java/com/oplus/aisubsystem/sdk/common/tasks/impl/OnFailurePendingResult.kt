/*
 * Reports a failed task's errorCode and errorMessage to an OnFailureListener through the supplied
 * executor, but only when isFailure holds.
 */
package com.oplus.aisubsystem.sdk.common.tasks.impl

import com.oplus.aisubsystem.sdk.common.tasks.OnFailureListener
import com.oplus.aisubsystem.sdk.common.tasks.PendingResult
import com.oplus.aisubsystem.sdk.common.tasks.Task
import java.util.concurrent.Executor

class OnFailurePendingResult<TResult>(val executor: Executor, val listener: OnFailureListener) :
    PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isFailure) {
            executor.execute {
                // Only the code and message are passed on, not the Task or an exception.
                listener.onFailure(task.errorCode, task.errorMessage)
            }
        }
    }
}
