package com.oplus.aipaint.base.account

/**
 * Result of a login started with [AccountHelper.login].
 */
interface LoginResultCallback {
    fun onSuccess()
    fun onFailure(errorCode: Int)
}
