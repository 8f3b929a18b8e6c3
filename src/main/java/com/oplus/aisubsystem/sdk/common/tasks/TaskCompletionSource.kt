/*
 * Lets a producer settle a task that consumers already hold. Every setter and the task property go
 * through one lazily created TaskImpl, so outcomes set here show up on the object returned by
 * task.
 */
package com.oplus.aisubsystem.sdk.common.tasks

import com.oplus.aisubsystem.sdk.common.tasks.impl.TaskImpl

class TaskCompletionSource<TResult> {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still share a single
     * TaskImpl, and task may be read before or after any setter.
     */
    private val taskLazy: Lazy<TaskImpl<TResult>> = lazy { TaskImpl() }
    private fun getTaskImpl() = taskLazy.value

    val task: Task<TResult>
        get() = getTaskImpl()

    fun setResult(result: TResult) {
        val taskImpl = getTaskImpl()
        taskImpl.setResult(result)
    }

    fun setException(exception: Exception) {
        val taskImpl = getTaskImpl()
        taskImpl.setException(exception)
    }

    fun setErrorInfo(errorCode: Int, errorMessage: String?) {
        val taskImpl = getTaskImpl()
        taskImpl.setErrorInfo(errorCode, errorMessage)
    }

    fun triggerTimeout() {
        val taskImpl = getTaskImpl()
        taskImpl.triggerTimeout()
    }

    fun cancelTask() {
        val taskImpl = getTaskImpl()
        taskImpl.cancelTask()
    }
}
