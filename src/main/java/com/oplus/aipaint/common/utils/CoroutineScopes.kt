/*
 * Process-wide scopes for the main, default and IO dispatchers. Each uses a SupervisorJob, so one
 * failed child cancels neither its siblings nor the scope.
 */
package com.oplus.aipaint.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CoroutineScopes {
    /**
     * Main.immediate runs a block at once when the caller is already on the main thread, instead
     * of posting it again.
     */
    @JvmField val mainScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val defaultScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @JvmField val ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val instance get() = this
    fun getMainScope() = mainScope
    fun getIoScope() = ioScope
}
