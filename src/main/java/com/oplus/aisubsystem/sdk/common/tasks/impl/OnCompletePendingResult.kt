/*
 * Forwards a finished task to its OnCompleteListener on the supplied executor, but only after the
 * task reports isComplete.
 */
package com.oplus.aisubsystem.sdk.common.tasks.impl

import com.oplus.aisubsystem.sdk.common.tasks.OnCompleteListener
import com.oplus.aisubsystem.sdk.common.tasks.PendingResult
import com.oplus.aisubsystem.sdk.common.tasks.Task
import java.util.concurrent.Executor

internal class OnCompletePendingResult<TResult>(
    val executor: Executor,
    val listener: OnCompleteListener<TResult>
) : PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isComplete) {
            executor.execute {
                // The listener gets the Task itself, so it must check the outcome on its own.
                listener.onComplete(task)
            }
        }
    }
}
