/*
 * Delivers a failed task's exception to an OnExceptionListener on the given executor, but only
 * when the task reports isException.
 */
package com.oplus.aisubsystem.sdk.common.tasks.impl

import com.oplus.aisubsystem.sdk.common.tasks.OnExceptionListener
import com.oplus.aisubsystem.sdk.common.tasks.PendingResult
import com.oplus.aisubsystem.sdk.common.tasks.Task
import java.util.concurrent.Executor

internal class OnExceptionPendingResult<TResult>(val executor: Executor, val listener: OnExceptionListener): PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isException) {
            executor.execute {
                // The exception is read when the executor runs this block, and a null value skips
                // the listener.
                val exception = task.exception
                if (exception != null) {
                    listener.onException(exception)
                }
            }
        }
    }
}
