package com.oplus.aisubsystem.sdk.api.callback

/**
 * Callback for the service connection state.
 */
interface ConnectionCallback {
    fun onServiceConnected()

    /**
     * The message may be null; the error code is always given.
     */
    fun onServiceConnectFailed(errCode: Int, errMsg: String?);

    fun onBinderDied()

    fun onServiceDisconnected()

}
