/*
 * Holds at most one pending Task and completes it from an API result. setTask stores the task, and
 * the first onSuccess or onFailure after that forwards the outcome and clears the slot.
 */
package com.oplus.aisubsystem.sdk.api.callback

import com.oplus.aisubsystem.sdk.common.tasks.Task
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The sdk api callback, add your api implementation in it.
 */
abstract class ApiCallBack<TResult> : ProcessCallback() {
    @Volatile
    private var task: Task<TResult>? = null

    private val lock: ReentrantLock by lazy { ReentrantLock() }

    internal fun onFailure(errorCode: Int, errorMessage: String?) {
        lock.withLock {
            task?.setErrorInfo(errorCode, errorMessage)
            // Clearing the slot under the lock means a second result finds null and is dropped, so
            // it is not delivered twice.
            task = null
        }
    }

    internal fun onSuccess(result: TResult) {
        lock.withLock {
            task?.setResult(result)
            task = null
        }
    }

    /**
     * This replaces any stored task that has not yet been completed, and this callback never
     * completes the replaced one.
     */
    internal fun setTask(task: Task<TResult>) {
        lock.withLock {
            this.task = task
        }
    }
}
