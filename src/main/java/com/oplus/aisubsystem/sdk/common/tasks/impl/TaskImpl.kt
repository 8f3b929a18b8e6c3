/*
 * One lock guards both the completed flag and the pending-listener list. complete() writes the
 * outcome fields and sets the flag under that lock, takes a snapshot of the queue and clears it,
 * then notifies outside the lock. add() either queues a listener or, once the task is completed,
 * calls it directly on the adding thread. Because the outcome fields are written before completed
 * is set, a listener that sees the task as complete also sees its result, error or exception
 * through the getters.
 */
package com.oplus.aisubsystem.sdk.common.tasks.impl

import com.oplus.aisubsystem.sdk.common.tasks.ITask
import com.oplus.aisubsystem.sdk.common.tasks.OnCanceledListener
import com.oplus.aisubsystem.sdk.common.tasks.OnCompleteListener
import com.oplus.aisubsystem.sdk.common.tasks.OnExceptionListener
import com.oplus.aisubsystem.sdk.common.tasks.OnFailureListener
import com.oplus.aisubsystem.sdk.common.tasks.OnSuccessListener
import com.oplus.aisubsystem.sdk.common.tasks.OnTimeoutListener
import com.oplus.aisubsystem.sdk.common.tasks.PendingResult
import com.oplus.aisubsystem.sdk.common.tasks.Task
import com.oplus.aisubsystem.sdk.common.tasks.TaskExecutors
import java.util.concurrent.Executor

/**
 * The Task that TaskCompletionSource finishes. The first outcome (result, error info, exception,
 * timeout or cancel) completes the task; later ones are ignored. Listeners added before completion
 * wait as PendingResults; listeners added after it run at once. Listeners given no executor run
 * on the main thread.
 */
class TaskImpl<TResult> : Task<TResult>() {

    /**
     * Guards completed and pendingResults together. A listener is therefore either queued before
     * completion and notified by complete(), or added afterwards and called by add(), exactly once
     * either way.
     */
    private val lock = Any()
    private val pendingResults = mutableListOf<PendingResult<TResult>>()

    @Volatile private var completed = false
    @Volatile private var successful = false
    @Volatile private var failure = false
    @Volatile private var timeout = false
    @Volatile private var canceled = false
    @Volatile private var exceptional = false
    @Volatile private var taskResult: TResult? = null
    @Volatile private var taskException: Exception? = null
    /**
     * Stays 0 unless setErrorInfo is the call that completes the task.
     */
    @Volatile private var taskErrorCode: Int = 0
    @Volatile private var taskErrorMessage: String? = null

    override val isComplete: Boolean get() = completed
    override val isSuccessful: Boolean get() = successful
    override val isFailure: Boolean get() = failure
    override val isTimeout: Boolean get() = timeout
    override val isCanceled: Boolean get() = canceled
    override val isException: Boolean get() = exceptional
    override val result: TResult? get() = taskResult
    override val exception: Exception? get() = taskException
    override val errorCode: Int get() = taskErrorCode
    override val errorMessage: String? get() = taskErrorMessage

    /**
     * The Boolean from complete is dropped, so a result set after another outcome is ignored
     * without any sign.
     */
    override fun setResult(result: TResult) {
        complete { taskResult = result; successful = true }
    }

    override fun setErrorInfo(errorCode: Int, errorMessage: String?) {
        complete { taskErrorCode = errorCode; taskErrorMessage = errorMessage; failure = true }
    }

    override fun setException(exception: Exception) {
        complete { taskException = exception; exceptional = true }
    }

    /**
     * Returns false when the task already has an outcome, so the caller can tell whether its
     * timeout or cancel took effect.
     */
    override fun triggerTimeout(): Boolean = complete { timeout = true }

    override fun cancelTask(): Boolean = complete { canceled = true }

    /**
     * update runs under the lock before completed is set to true. If another outcome came first,
     * it returns false without calling update, so the fields of the first outcome stay intact.
     */
    private fun complete(update: () -> Unit): Boolean {
        val toNotify: List<PendingResult<TResult>>
        synchronized(lock) {
            if (completed) {
                return false
            }
            update()
            completed = true
            // The queue is copied and cleared while locked, so listeners run outside the lock. A
            // listener that adds another listener then goes through add's completed branch instead
            // of waiting on the lock.
            toNotify = pendingResults.toList()
            pendingResults.clear()
        }
        // This runs on the thread that completed the task, in the order the listeners were added;
        // the listener wrappers do any thread switching.
        toNotify.forEach { it.onComplete(this) }
        return true
    }

    private fun add(pendingResult: PendingResult<TResult>): ITask<TResult> {
        synchronized(lock) {
            if (!completed) {
                pendingResults.add(pendingResult)
                return this
            }
        }
        // Called outside the lock on the adding thread, for the same reason as in complete.
        pendingResult.onComplete(this)
        return this
    }

    /**
     * The main-thread executor chooses the custom handler or the main looper's handler at each
     * post. A handler set later therefore also serves listeners that are already queued.
     */
    private val defaultExecutor: Executor
        get() = TaskExecutors.instance.mainThreadExecutor

    override fun addOnTimeoutListener(listener: OnTimeoutListener) = addOnTimeoutListener(defaultExecutor, listener)

    override fun addOnTimeoutListener(executor: Executor, listener: OnTimeoutListener): ITask<TResult> =
        add(object : PendingResult<TResult> {
            override fun onComplete(task: Task<TResult>) {
                // Every queued listener is told of every outcome; this one posts only for a
                // timeout and drops the others.
                if (task.isTimeout) {
                    executor.execute { listener.onTimeout() }
                }
            }
        })

    override fun addOnFailureListener(listener: OnFailureListener) = addOnFailureListener(defaultExecutor, listener)

    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): ITask<TResult> =
        add(OnFailurePendingResult(executor, listener))

    override fun addOnCompleteListener(listener: OnCompleteListener<TResult>) = addOnCompleteListener(defaultExecutor, listener)

    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>): ITask<TResult> =
        add(OnCompletePendingResult(executor, listener))

    override fun addOnSuccessListener(listener: OnSuccessListener<TResult>) = addOnSuccessListener(defaultExecutor, listener)

    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<TResult>): ITask<TResult> =
        add(OnSuccessPendingResult(executor, listener))

    override fun addOnCanceledListener(listener: OnCanceledListener) = addOnCanceledListener(defaultExecutor, listener)

    override fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener): ITask<TResult> =
        add(OnCanceledPendingResult(executor, listener))

    override fun addOnExceptionListener(listener: OnExceptionListener) = addOnExceptionListener(defaultExecutor, listener)

    override fun addOnExceptionListener(executor: Executor, listener: OnExceptionListener): ITask<TResult> =
        add(OnExceptionPendingResult(executor, listener))
}
