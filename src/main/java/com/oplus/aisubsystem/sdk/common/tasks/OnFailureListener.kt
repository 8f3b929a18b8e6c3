/*
 * A callback that receives a task's error code and its nullable error message.
 */
package com.oplus.aisubsystem.sdk.common.tasks

/**
 * OnFailureListener
 */
interface OnFailureListener {
    fun onFailure(errCode: Int, errMsg: String?)
}
