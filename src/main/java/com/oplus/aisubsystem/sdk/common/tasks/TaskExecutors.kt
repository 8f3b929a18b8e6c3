package com.oplus.aisubsystem.sdk.common.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The executors tasks run on. AiSubSystemEnv.init may override the handler (main-thread
 * executor), the background executor and the coroutine scope; each override left null keeps the
 * default.
 */
class TaskExecutors private constructor() {

    @Volatile
    private var customHandler: Handler? = null
    @Volatile
    private var customExecutor: Executor? = null
    @Volatile
    private var customCoroutineScope: CoroutineScope? = null

    private val defaultExecutor: Executor by lazy { Executors.newCachedThreadPool() }
    private val defaultCoroutineScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs the command on the calling thread. */
    val immediateExecutor: Executor = Executor { it.run() }

    /** Posts the command to the main thread (or the custom handler's thread). */
    val mainThreadExecutor: Executor = Executor { (customHandler ?: mainHandler).post(it) }

    val executor: Executor
        get() = customExecutor ?: defaultExecutor

    val coroutineScope: CoroutineScope
        get() = customCoroutineScope ?: defaultCoroutineScope

    fun setCustomHandler(handler: Handler?) {
        customHandler = handler
    }

    fun setCustomExecutor(executor: Executor?) {
        customExecutor = executor
    }

    fun setCustomCoroutineScope(coroutineScope: CoroutineScope?) {
        customCoroutineScope = coroutineScope
    }

    companion object {
        @JvmStatic
        val instance: TaskExecutors by lazy { TaskExecutors() }
    }
}
