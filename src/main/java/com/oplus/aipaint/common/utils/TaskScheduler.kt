/*
 * Runs lambdas on the shared scheduled executor, or Runnables on the main-thread handler, after an
 * optional delay in milliseconds.
 */
package com.oplus.aipaint.common.utils

import java.util.concurrent.TimeUnit

object TaskScheduler {
fun executeDelayed(delayMillis: Long = 0L, runnable: () -> Unit) {
    // Zero or negative delays run at once without scheduling; a positive delay goes through
    // schedule in milliseconds.
    if (delayMillis > 0) {
        ThreadPoolUtil.scheduledThread.schedule({ runDelayedTask(runnable) }, delayMillis, TimeUnit.MILLISECONDS)
    } else {
        ThreadPoolUtil.scheduledThread.execute { runDelayedTask(runnable) }
    }
}

private fun runDelayedTask(runnable: () -> Unit) {
    runnable()
}

fun postToMain(delayMillis: Long = 0L, runnable: Runnable) {
    if (delayMillis > 0) {
        ThreadPoolUtil.mainHandler.postDelayed(runnable, delayMillis)
    } else {
        ThreadPoolUtil.mainHandler.post(runnable)
    }
}

fun removeFromMain(runnable: Runnable) {
    ThreadPoolUtil.mainHandler.removeCallbacks(runnable)
}
}
