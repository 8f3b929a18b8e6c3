/*
 * Runs a Runnable on an executor or in a coroutine scope and returns a Task<Unit> that a
 * TaskCompletionSource completes when the work ends. Every executor overload funnels into
 * executeOn, which wraps CompletableFuture.runAsync. The coroutine overloads launch with an
 * ExecuteExceptionHandler. Default executors and the default scope come from
 * TaskExecutors.instance.
 */
package com.oplus.aisubsystem.sdk.common.tasks

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/**
 * AsyncTasks
 */
object AsyncTasks {

    fun executeOn(executor: Executor, runnable: Runnable): Task<Unit> {
        val taskCompletionSource = TaskCompletionSource<Unit>()

        // runAsync wraps anything the runnable throws in a CompletionException, so the Task
        // receives that wrapper, with the original throwable as its cause.
        CompletableFuture.runAsync(runnable, executor)
            .whenComplete { _, exception ->
                if (exception is Exception) {
                    taskCompletionSource.setException(exception)
                } else if (exception == null) {
                    taskCompletionSource.setResult(Unit)
                }
            }

        return taskCompletionSource.task
    }
    @JvmStatic
    fun executeInBackground(runnable: Runnable): Task<Unit> {
        val executor = TaskExecutors.instance.executor
        return executeOn(executor, runnable)
    }
    @JvmStatic
    fun executeInBackground(executor: Executor, runnable: Runnable): Task<Unit> {
        return executeOn(executor, runnable)
    }
    @JvmStatic
    fun executeInCoroutine(coroutineScope: CoroutineScope, runnable: Runnable): Task<Unit> {
        val taskCompletionSource = TaskCompletionSource<Unit>()

        coroutineScope.launch(
            ExecuteExceptionHandler(
                CoroutineExceptionHandler.Key,
                taskCompletionSource
            )
        ) {
            runnable.run()
            // This is reached only if run returns normally. A throw skips it and leaves completion
            // to the handler. If the scope is cancelled first, the Task stays incomplete, because
            // cancellation is not passed to exception handlers.
            taskCompletionSource.setResult(Unit)
        }
        return taskCompletionSource.task
    }

    @JvmStatic
    fun executeInCoroutine(runnable: Runnable): Task<Unit> {
        val coroutineScope = TaskExecutors.instance.coroutineScope
        return executeInCoroutine(coroutineScope, runnable)
    }
    @JvmStatic
    fun executeImmediately(runnable: Runnable): Task<Unit> {
        val executor = TaskExecutors.instance.immediateExecutor
        return executeOn(executor, runnable)
    }
    @JvmStatic
    fun executeInMainThread(runnable: Runnable): Task<Unit> {
        val executor = TaskExecutors.instance.mainThreadExecutor
        return executeOn(executor, runnable)
    }
}
