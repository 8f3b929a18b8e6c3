/*
 * Provides static entry points that pick where a Supplier runs and return the resulting Task. Each
 * overload resolves either a Executor or a CoroutineScope and delegates to
 * CompletableFutureTasks.execute, so they differ only in the context they pass. Overloads without
 * a context read the default executor or scope from TaskExecutors.instance on every call. The
 * supplier may return null even though TResult is non-null.
 */
package com.oplus.aisubsystem.sdk.common.tasks

import com.oplus.aisubsystem.sdk.common.tasks.impl.CompletableFutureTasks
import java.util.concurrent.Executor
import java.util.function.Supplier
import kotlinx.coroutines.CoroutineScope

/**
 * 任务管理类,提供丰富的执行方法.
 */
object Tasks {

    /**
     * 在指定的线程池中执行任务
     */
    @JvmStatic
    fun <TResult : Any> executeInBackground(
        executor: Executor,
        supplier: Supplier<TResult?>
    ): Task<TResult> = CompletableFutureTasks.execute(executor, supplier)

    /**
     * 在默认的协程作用域中执行任务.
     */
    @JvmStatic
    fun <TResult : Any> executeInCoroutine(supplier: Supplier<TResult?>): Task<TResult> {
        // The default scope is looked up here on each call rather than cached in this object.
        val coroutineScope = TaskExecutors.instance.coroutineScope
        return CompletableFutureTasks.execute(coroutineScope, supplier)
    }

    /**
     * 在默认的线程池中执行任务
     */
    @JvmStatic
    fun <TResult : Any> executeInBackground(supplier: Supplier<TResult?>): Task<TResult> {
        // Shares the overload of CompletableFutureTasks.execute that takes an Executor with the
        // explicit-executor variant above. Only the source of the executor differs.
        val executor = TaskExecutors.instance.executor
        return CompletableFutureTasks.execute(executor, supplier)
    }


    /**
     * 在指定的协程中执行任务.
     */
    @JvmStatic
    fun <TResult : Any> executeInCoroutine(
        coroutine: CoroutineScope,
        supplier: Supplier<TResult?>
    ): Task<TResult> = CompletableFutureTasks.execute(coroutine, supplier)

    /**
     * 通过立即执行器执行任务
     */
    @JvmStatic
    fun <TResult : Any> executeImmediately(supplier: Supplier<TResult?>): Task<TResult> {
        // Passes the shared immediate executor from TaskExecutors into the same Executor path as
        // the background variants.
        val immediateExecutor = TaskExecutors.instance.immediateExecutor
        return CompletableFutureTasks.execute(immediateExecutor, supplier)
    }

    /**
     * 指定在主线程中执行
     */
    @JvmStatic
    fun <TResult : Any> executeInMainThread(supplier: Supplier<TResult?>): Task<TResult> {
        // Uses the same Executor path with the main-thread executor that TaskExecutors holds.
        val mainThreadExecutor = TaskExecutors.instance.mainThreadExecutor
        return CompletableFutureTasks.execute(mainThreadExecutor, supplier)
    }
}
