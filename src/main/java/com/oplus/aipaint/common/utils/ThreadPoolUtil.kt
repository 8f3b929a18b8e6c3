/*
 * Shared executor and main-thread Handler. The scheduled pool is created lazily on first access,
 * with the processor count plus one threads, and synchronized lazy ensures concurrent first calls
 * build only one pool.
 */
package com.oplus.aipaint.common.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.LazyThreadSafetyMode

object ThreadPoolUtil {
    val scheduledThread: ScheduledExecutorService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1)
    }

    val mainHandler: Handler = Handler(Looper.getMainLooper())
}
