/*
 * Listener that receives a task's result, added through addOnSuccessListener.
 */
package com.oplus.aisubsystem.sdk.common.tasks

/**
 * OnSuccessListener
 */
interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
