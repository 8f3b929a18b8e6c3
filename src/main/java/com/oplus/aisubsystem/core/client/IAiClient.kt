/*
 * Declares what a client of the AI subsystem exposes: read-only state properties, registration of
 * status callbacks, and calls to prepare, start, infer, stop, release and destroy.
 */
package com.oplus.aisubsystem.core.client

import android.os.Bundle
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.ParamPackage

/**
 * Base Client for all the aisubsystem client
 */
interface IAiClient {
    val isActive: Boolean
    val runningType: Int
    val unitState: Int
    val runningInfo: Bundle

    val isSupported: Boolean
    fun registerUnitStatus(callback: AiClientCallback)

    fun unregisterUnitStatus(callback: AiClientCallback)

    fun prepare(packageArgs: ParamPackage?)

    /**
     * start and stop default their package to null, so callers may leave it out, while prepare,
     * infer and release must pass one, even if it is null.
     */
    fun start(packageArgs: ParamPackage? = null)

    fun infer(packageArgs: FramePackage?)

    fun stop(packageArgs: ParamPackage? = null)

    fun release(packageArgs: ParamPackage?)

    /**
     *  destroy the AI Client.
     */
    fun destroy()
}
