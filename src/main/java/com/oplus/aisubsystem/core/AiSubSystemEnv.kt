/*
 * Sets up the SDK from an AiSubSystemOptions and forwards connection work to ConnectionManager.
 * init pushes the options' handler, executor and coroutine scope into TaskExecutors, then
 * initializes SDKLog and ConnectionManager with the same context and debug flag. The register,
 * unregister and release methods pass straight through to ConnectionManager.
 */
package com.oplus.aisubsystem.core

import android.content.Context

import com.oplus.aisubsystem.sdk.common.tasks.TaskExecutors
import com.oplus.aisubsystem.sdk.common.utils.PlatformUtils
import com.oplus.aisubsystem.sdk.common.utils.SDKLog
import com.oplus.aiunit.core.ConnectionManager
import com.oplus.aisubsystem.sdk.api.callback.ConnectionCallback

import kotlin.jvm.JvmStatic

object AiSubSystemEnv {

    private const val TAG = "AiSubSystemEnv"

    /**
     * 初始化AiSubSystem
     */
    @JvmStatic
    fun init(options: AiSubSystemOptions, callback: ConnectionCallback? = null, debug: Boolean = false) {
        // Each of the three values may be null when the options never set it, and it is passed on
        // unchanged.
        with(TaskExecutors) {
            instance.setCustomHandler(options.handler)
            instance.setCustomExecutor(options.executor)
            instance.setCustomCoroutineScope(options.coroutineScope)
        }

        SDKLog.init(options.context, debug)
        // The optional callback given here goes to ConnectionManager together with the context and
        // debug flag.
        ConnectionManager.init(options.context, callback, debug)
    }

    @JvmStatic
    fun isAiSubSystemSupported(context: Context): Boolean {
        // Delegates to PlatformUtils and needs no prior init call.
        return PlatformUtils.isAiSubSystemSupported(context)
    }

    /**
     * 监听连接状态的变化
     */
    @JvmStatic
    fun registerConnectionCallback(callback: ConnectionCallback) {
        ConnectionManager.registerConnectionCallback(callback)
    }

    @JvmStatic
    fun release() {
        // Delegates to ConnectionManager.release.
        ConnectionManager.release()
    }
    @JvmStatic
    fun unregisterConnectionCallback(callback: ConnectionCallback) {
        ConnectionManager.unregisterConnectionCallback(callback)
    }
}
