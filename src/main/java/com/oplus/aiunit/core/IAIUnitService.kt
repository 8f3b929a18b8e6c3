package com.oplus.aiunit.core

import android.os.Bundle
import android.os.IInterface

/**
 * What the AI unit service's binder offers the client: one inference per call, answered once
 * through the listener with the output parameters or an error.
 */
interface IAIUnitService : IInterface {

    fun infer(detectName: String, params: Bundle, listener: InferenceListener)

    interface InferenceListener {
        fun onSuccess(output: Bundle)
        fun onFailure(errCode: Int, errMsg: String?)
    }

    companion object {
        const val DESCRIPTOR = "com.oplus.aiunit.core.IAIUnitService"
    }
}
