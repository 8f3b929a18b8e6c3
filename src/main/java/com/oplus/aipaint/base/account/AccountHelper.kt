package com.oplus.aipaint.base.account

import account.AccountService
import android.app.Activity
import android.content.Context
import com.oplus.aipaint.common.utils.LogUtils2

/**
 * The app's way to the account service: whether a user is signed in, and starting a login.
 */
object AccountHelper {
    private const val TAG = "AccountHelper"

    @JvmStatic
    fun init(context: Context) {
        LogUtils2.logDebug(TAG, "init, isLogin: ${AccountService.isLogin()}")
    }

    /**
     * Whether an account is signed in; [callback] receives the same answer.
     */
    @JvmStatic
    fun checkLogin(context: Context, callback: ((Boolean) -> Unit)? = null): Boolean? {
        val isLogin = AccountService.isLogin()
        LogUtils2.logDebug(TAG, "checkLogin: $isLogin")
        callback?.invoke(isLogin)
        return isLogin
    }

    @JvmStatic
    fun login(activity: Activity, callback: LoginResultCallback) {
        AccountService.login(activity) { success, errorCode ->
            LogUtils2.logDebug(TAG, "login: success $success, errorCode $errorCode")
            if (success) callback.onSuccess() else callback.onFailure(errorCode)
        }
    }
}
