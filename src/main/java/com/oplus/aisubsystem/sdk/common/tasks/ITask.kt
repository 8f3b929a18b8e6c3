/*
 * Sets the contract for an asynchronous task that carries a result. It exposes completion state
 * flags, the result, exception or error info, setters that complete it, and listener registration
 * for timeout, failure, completion, success, cancellation and exception outcomes. Each add method
 * returns the task, so registrations can be chained, and each has an overload that takes an
 * Executor for the callback.
 */
package com.oplus.aisubsystem.sdk.common.tasks

import java.util.concurrent.Executor

/**
 * AI Task
 */
interface ITask<TResult> {
    val isTimeout: Boolean
    val isFailure: Boolean
    val isSuccessful: Boolean
    val isComplete: Boolean
    val isCanceled: Boolean
    val isException: Boolean
    val exception: Exception?
    val result: TResult?
    val errorCode: Int
    val errorMessage: String?

    fun setResult(result: TResult) // Sets the result of the Task
    fun setException(exception: Exception) // Sets the exception of the Task
    fun setErrorInfo(errorCode: Int, errorMessage: String?) // Sets the errorCode and errorMsg of the Task
    fun triggerTimeout(): Boolean // Triggers a timeout
    fun cancelTask(): Boolean // Cancel a task 取消一个任务

    /**
     * Listener shapes follow the outcome setters: OnFailureListener gets the error code and
     * message, OnExceptionListener gets the Exception, and OnCompleteListener gets the Task
     * itself.
     */
    fun addOnTimeoutListener(listener: OnTimeoutListener): ITask<TResult>
    fun addOnTimeoutListener(executor: Executor, listener: OnTimeoutListener): ITask<TResult>

    fun addOnFailureListener(listener: OnFailureListener): ITask<TResult>
    fun addOnFailureListener(executor: Executor, listener: OnFailureListener): ITask<TResult>

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): ITask<TResult>
    fun addOnCompleteListener(
        executor: Executor,
        listener: OnCompleteListener<TResult>
    ): ITask<TResult>

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): ITask<TResult>
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<TResult>): ITask<TResult>

    fun addOnCanceledListener(listener: OnCanceledListener): ITask<TResult>
    fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener): ITask<TResult>

    fun addOnExceptionListener(listener: OnExceptionListener): ITask<TResult>
    fun addOnExceptionListener(executor: Executor, listener: OnExceptionListener): ITask<TResult>
}
