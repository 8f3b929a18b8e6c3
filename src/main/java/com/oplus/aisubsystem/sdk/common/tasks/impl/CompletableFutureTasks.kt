/*
 * Runs a Supplier either through CompletableFuture on an Executor or in a CoroutineScope, and
 * settles a new TaskCompletionSource from the outcome. Each overload starts the work and returns
 * source.task at once, so callers see completion only through that Task. A non-null value goes to
 * setResult, a null one to setErrorInfo with code -1, and a thrown Exception to setException. The
 * timed overloads also call triggerTimeout when their deadline passes.
 */
package com.oplus.aisubsystem.sdk.common.tasks.impl

import android.annotation.SuppressLint
import com.oplus.aisubsystem.sdk.common.tasks.Task
import com.oplus.aisubsystem.sdk.common.tasks.TaskCompletionSource
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.function.Supplier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

object CompletableFutureTasks {

    fun <TResult> execute(executor: Executor, supplier: Supplier<TResult?>): Task<TResult> {
        val taskCompletionSource = TaskCompletionSource<TResult>()
        // The callback below runs on the thread that completes the future, or on this thread if
        // the future has already finished.
        val future = CompletableFuture.supplyAsync(supplier, executor)
        future.whenComplete { result: TResult?, e: Throwable? ->
            if (result != null) {
                taskCompletionSource.setResult(result)
            } else {
                taskCompletionSource.setErrorInfo(
                    -1,
                    "result is null"
                )
            }
            // supplyAsync wraps supplier failures in CompletionException, so unwrapping passes on
            // the supplier's own exception.
            val cause = if (e is CompletionException) e.cause else e
            if (cause is Exception) {
                taskCompletionSource.setException(cause)
            }
        }
        return taskCompletionSource.task
    }

    /**
     * Suppresses lint's API-level check for orTimeout.
     */
    @SuppressLint("NewApi")
    fun <TResult> execute(
        executor: Executor,
        supplier: Supplier<TResult?>,
        timeout: Long,
        unit: TimeUnit
    ): Task<TResult> {
        val taskCompletionSource = TaskCompletionSource<TResult>()
        CompletableFuture.supplyAsync(supplier, executor)
            .orTimeout(timeout, unit)
            .whenComplete { result: TResult?, e: Throwable? ->
                if (e is TimeoutException) {
                    taskCompletionSource.triggerTimeout()
                }
                if (result != null) {
                    taskCompletionSource.setResult(result)
                } else {
                    taskCompletionSource.setErrorInfo(
                        -1,
                        "result is null"
                    )
                }
                // Here e is not unwrapped, so a supplier failure is passed on inside its
                // CompletionException.
                if (e is Exception) {
                    taskCompletionSource.setException(e)
                }
            }
        return taskCompletionSource.task
    }

    fun <TResult> execute(
        coroutine: CoroutineScope,
        supplier: Supplier<TResult?>
    ): Task<TResult> {
        val taskCompletionSource = TaskCompletionSource<TResult>()
        coroutine.launch(CoroutineExceptionHandler { _, throwable ->
            if (throwable is Exception) {
                // Only Exception subclasses are forwarded; an Error is not.
                taskCompletionSource.setException(throwable)
            }
        }) {
            val result = supplier.get()
            if (result != null) {
                taskCompletionSource.setResult(result)
            } else {
                // Unlike the executor overloads, the null-result error carries no message.
                taskCompletionSource.setErrorInfo(-1, null)
            }
        }
        return taskCompletionSource.task
    }

    fun <TResult> execute(
        coroutine: CoroutineScope,
        supplier: Supplier<TResult?>,
        timeMillis: Long
    ): Task<TResult> {
        val taskCompletionSource = TaskCompletionSource<TResult>()
        coroutine.launch(CoroutineExceptionHandler { _, throwable ->
            if (throwable is Exception) {
                taskCompletionSource.setException(throwable)
            }
            if (throwable is TimeoutCancellationException) {
                taskCompletionSource.triggerTimeout()
            }
        }) {
            try {
                // Example: with timeMillis 500 and a supplier that blocks for two seconds, the
                // block is cancelled at 500 ms and the catch below calls triggerTimeout.
                withTimeout(timeMillis) {
                    // runInterruptible turns that cancellation into a thread interrupt, so a
                    // blocking supplier can be stopped at the deadline.
                    val result = runInterruptible { supplier.get() }
                    if (result != null) {
                        taskCompletionSource.setResult(result)
                    } else {
                        taskCompletionSource.setErrorInfo(-1, null)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                taskCompletionSource.triggerTimeout()
            }
        }
        return taskCompletionSource.task
    }

}
