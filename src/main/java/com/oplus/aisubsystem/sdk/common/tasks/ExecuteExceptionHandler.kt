/*
 * A coroutine exception handler that completes the given TaskCompletionSource with an uncaught
 * Exception. The caller supplies the key and passes CoroutineExceptionHandler.Key.
 */
package com.oplus.aisubsystem.sdk.common.tasks

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * ExecuteExceptionHandler
 */
class ExecuteExceptionHandler(key: CoroutineContext.Key<*>, val source: TaskCompletionSource<Unit>):
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A Throwable that is not an Exception, such as an Error, is ignored and leaves the source
        // uncompleted.
        if (exception is Exception) {
            source.setException(exception)
        }
    }
}
