/*
 * Posts the listener's onCanceled call to the given executor when a finished task reports
 * isCanceled; for any other outcome nothing is scheduled.
 */
package com.oplus.aisubsystem.sdk.common.tasks.impl

import com.oplus.aisubsystem.sdk.common.tasks.OnCanceledListener
import com.oplus.aisubsystem.sdk.common.tasks.PendingResult
import com.oplus.aisubsystem.sdk.common.tasks.Task
import java.util.concurrent.Executor

internal class OnCanceledPendingResult<TResult>(val executor: Executor, val listener: OnCanceledListener) : PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isCanceled) {
            executor.execute {
                listener.onCanceled()
            }
        }
    }
}
