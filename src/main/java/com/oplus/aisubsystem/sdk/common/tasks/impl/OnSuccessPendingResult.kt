/*
 * Hands a successful task's result to an OnSuccessListener on the given executor, but only when
 * isSuccessful holds.
 */
package com.oplus.aisubsystem.sdk.common.tasks.impl

import com.oplus.aisubsystem.sdk.common.tasks.OnSuccessListener
import com.oplus.aisubsystem.sdk.common.tasks.PendingResult
import com.oplus.aisubsystem.sdk.common.tasks.Task
import java.util.concurrent.Executor

/**
 * Action to be executed when the task is successful.
 */
internal class OnSuccessPendingResult<TResult>(val executor: Executor, val listener: OnSuccessListener<TResult>) :
    PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isSuccessful) {
            executor.execute {
                // The result is read inside the executor block, and a null result means the
                // listener is never called.
                val result = task.result
                if (result != null) {
                    listener.onSuccess(result)
                }
            }
        }
    }
}
