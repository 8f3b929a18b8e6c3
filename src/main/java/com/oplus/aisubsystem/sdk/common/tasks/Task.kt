/*
 * Defines an abstract base for tasks that satisfies the whole ITask contract with fallback
 * behaviour, so a subclass overrides only the operations it supports. Every accessor for a result
 * or an error, every setter, every cancel or timeout trigger and every listener registration
 * throws UnsupportedOperationException. The six state flags instead report false. A subclass that
 * overrides nothing therefore looks like a task that is still pending, but fails as soon as
 * anything reads or changes its outcome.
 */
package com.oplus.aisubsystem.sdk.common.tasks

import java.util.concurrent.Executor

/**
 * A subclass must override the state flags together with the operations that change them,
 * otherwise a task that has a result still reports false from isComplete and isSuccessful.
 */
abstract class Task<TResult> : ITask<TResult> {
    override fun cancelTask(): Boolean {
        throw UnsupportedOperationException("cancelTask is not implemented")
    }

    /**
     * Reading this property throws rather than returning null, so even a null check on an
     * unsupported task fails. The same holds for errorMessage, errorCode and result.
     */
    override val exception: Exception? get() {
        throw UnsupportedOperationException("getException is not implemented")
    }

    override val errorMessage: String? get() {
        throw UnsupportedOperationException("getErrorMessage is not implemented")
    }

    override val errorCode: Int get() {
        throw UnsupportedOperationException("getErrorCode is not implemented")
    }

    override val result: TResult? get() {
        throw UnsupportedOperationException("getResult is not implemented")
    }

    override fun setErrorInfo(errorCode: Int, errorMessage: String?) {
        throw UnsupportedOperationException("setErrorInfo is not implemented")
    }

    override fun setException(exception: Exception) {
        throw UnsupportedOperationException("setException is not implemented")
    }

    override fun setResult(result: TResult) {
        throw UnsupportedOperationException("setResult is not implemented")
    }

    /**
     * Returns Boolean in the interface, but this default never gets to return and throws instead.
     */
    override fun triggerTimeout(): Boolean {
        throw UnsupportedOperationException("triggerTimeout is not implemented")
    }

    /**
     * Unlike the operations above, every flag returns a plain false, so callers can poll the state
     * of any subclass without catching an exception.
     */
    override val isCanceled: Boolean get() {
        return false
    }

    override val isComplete: Boolean get() {
        return false
    }

    override val isException: Boolean get() {
        return false
    }

    override val isFailure: Boolean get() {
        return false
    }

    override val isSuccessful: Boolean get() {
        return false
    }

    override val isTimeout: Boolean get() {
        return false
    }

    /**
     * Registration methods return ITask so that calls can be chained. Each base version throws
     * before it stores the listener, so a subclass must override it for the listener to run.
     */
    override fun addOnCanceledListener(listener: OnCanceledListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnCanceledListener is not implemented")
    }

    override fun addOnCompleteListener(listener: OnCompleteListener<TResult>): ITask<TResult> {
        throw UnsupportedOperationException("addOnCompleteListener is not implemented")
    }

    override fun addOnExceptionListener(listener: OnExceptionListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnExceptionListener is not implemented")
    }

    override fun addOnFailureListener(listener: OnFailureListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnFailureListener is not implemented")
    }

    override fun addOnSuccessListener(listener: OnSuccessListener<TResult>): ITask<TResult> {
        throw UnsupportedOperationException("addOnSuccessListener is not implemented")
    }

    override fun addOnTimeoutListener(listener: OnTimeoutListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnTimeoutListener is not implemented")
    }

    /**
     * The executor overloads throw exactly as the overloads without an executor do, and they are
     * overridden separately from them.
     */
    override fun addOnCanceledListener(
        executor: Executor,
        listener: OnCanceledListener
    ): ITask<TResult> {
        throw UnsupportedOperationException("addOnCanceledListener is not implemented")
    }

    override fun addOnCompleteListener(
        executor: Executor,
        listener: OnCompleteListener<TResult>
    ): ITask<TResult> {
        throw UnsupportedOperationException("addOnCompleteListener is not implemented")
    }

    override fun addOnExceptionListener(
        executor: Executor,
        listener: OnExceptionListener
    ): ITask<TResult> {
        throw UnsupportedOperationException("addOnExceptionListener is not implemented")
    }

    override fun addOnFailureListener(
        executor: Executor,
        listener: OnFailureListener
    ): ITask<TResult> {
        throw UnsupportedOperationException("addOnFailureListener is not implemented")
    }

    override fun addOnSuccessListener(
        executor: Executor,
        listener: OnSuccessListener<TResult>
    ): ITask<TResult> {
        throw UnsupportedOperationException("addOnSuccessListener is not implemented")
    }

    override fun addOnTimeoutListener(
        executor: Executor,
        listener: OnTimeoutListener
    ): ITask<TResult> {
        throw UnsupportedOperationException("addOnTimeoutListener is not implemented")
    }
}
