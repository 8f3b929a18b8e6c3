/*
 * Works like ExecuteExceptionHandler but also reports timeouts: it stores the exception on the
 * source and triggers the source's timeout when given a TimeoutCancellationException.
 */
package com.oplus.aisubsystem.sdk.common.tasks

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.TimeoutCancellationException

/**
 * ExecuteTimeoutExceptionHandler
 */
class ExecuteTimeoutExceptionHandler(key: CoroutineContext.Key<*>,
                                     val source: TaskCompletionSource<Unit>
):
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (exception is Exception) {
            source.setException(exception)
        }
        // For a timeout both branches run, because TimeoutCancellationException is an Exception:
        // the source first receives it as its exception and then has its timeout triggered.
        if (exception is TimeoutCancellationException) {
            source.triggerTimeout()
        }
    }
}
