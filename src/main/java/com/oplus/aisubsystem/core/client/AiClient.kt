package com.oplus.aisubsystem.core.client

import android.content.Context
import android.os.Bundle
import com.oplus.aiunit.core.ConnectionManager
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.IAIUnitService
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import v1.ApiService
import v1.DynamicState

/**
 * Base of the AI unit clients: binds to the AI unit, runs one action with its failures mapped to
 * error codes, and sends inference frames for [detectName].
 */
open class AiClient(context: Context, private val detectName: String) {

    protected val context: Context = context.applicationContext ?: context

    /**
     * One client operation: run() does the work; failure() answers for it when the work throws.
     */
    interface Action<T> {
        fun run(): T
        fun failure(code: ErrorCode, msg: String): T?
    }

    /**
     * Receives the outcome of one inference, with the slots it was sent with.
     */
    open class InferenceCallback(val inputSlot: ApiService, val outputSlot: DynamicState) {
        open fun onInferenceFailure(errCode: Int, msg: String?) {}
        open fun onInferenceSuccess(outputSlot: DynamicState) {}
    }

    /**
     * Binds to the AI unit service (no wait).
     */
    fun start() {
        ConnectionManager.bind(context)
    }

    fun createInputSlot(): ApiService = ApiService()

    fun createOutputSlot(): DynamicState = DynamicState()

    @Suppress("UNCHECKED_CAST")
    fun <T> runAction(action: Action<T>): T {
        return try {
            action.run()
        } catch (e: Exception) {
            AILog.e(TAG, "$detectName action failed: $e")
            action.failure(ErrorCode.kErrorProcessFail, e.message ?: e.toString()) as T
        }
    }

    /**
     * Sends the frame to the AI unit. The outcome reaches the frame's callback once: the output
     * parameters are copied into [output] before onInferenceSuccess.
     */
    fun infer(input: ApiService, output: DynamicState, frame: FramePackage) {
        val callback = frame.inferenceCallback
        input.params.putAll(frame.params)
        val service = ConnectionManager.getService(context)
        if (service == null) {
            callback?.onInferenceFailure(ErrorCode.kErrorNotReady.value(), "AI unit service not connected")
            return
        }
        service.infer(detectName, input.params, object : IAIUnitService.InferenceListener {
            override fun onSuccess(result: Bundle) {
                output.params.putAll(result)
                callback?.onInferenceSuccess(output)
            }

            override fun onFailure(errCode: Int, errMsg: String?) {
                callback?.onInferenceFailure(errCode, errMsg)
            }
        })
    }

    private companion object {
        const val TAG = "AiClient"
    }
}
