/*
 * Tracks one pending freeze-delay request with the Osense resource client and cancels it once the
 * app comes back to the foreground. BackgroundFreezeDelayCallback writes the shared request id and
 * time: it stores them when delayInfo reports 10000, and clears them on pendingFreeze, cancelInfo
 * or any other result. AppLifecycleObserver sets a foreground flag and, on start, calls
 * cancelRequestFreezeDelay on the IO scope. The shared fields are volatile, and only the cancel
 * path holds the object lock.
 */
package com.oplus.aipaint.base.utils

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.osense.OsenseResEventClient
import com.oplus.osense.task.FreezeDelayCallback
import kotlinx.coroutines.launch

object FreezeUtil {

    /**
     * Zero means no request is held, and cancel acts only when the value is positive.
     */
    @Volatile
    private var requestId: Int = 0
    @Volatile
    private var requestTimeMillis: Long = 0L

    @Volatile
    private var freezeDelayTime: Long = 120000L

    @JvmStatic
    @Synchronized
    fun cancelRequestFreezeDelay(context: Context) {
        try {
            if (requestId > 0) {
                OsenseResEventClient.getInstance().cancelFreezeDelay(context, requestId)
                LogUtils2.logDebug(TAG, "cancelRequestFreezeDelay requestFreezeId = $requestId")
                requestId = 0
                requestTimeMillis = 0
            }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "cancelRequestFreezeDelay: error ${e.message}")
        }
    }

    private const val TAG = "FreezeUtil"

    class AppLifecycleObserver : DefaultLifecycleObserver {

        companion object {
            @Volatile
            @JvmStatic
            var isAppInForeground: Boolean = false
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            isAppInForeground = true
            LogUtils2.logInfo(TAG, "isAppInForeground true")
            // The cancel runs on the IO scope so the client call stays off the thread that
            // delivers lifecycle events.
            CoroutineScopes.getIoScope().launch {
                cancelRequestFreezeDelay(AppContextHolder.getApplicationContext())
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            // Only clears the flag; no freeze-delay request is made here.
            isAppInForeground = false
            LogUtils2.logInfo(TAG, "isAppInForeground false")
        }
    }

    @Keep
    class BackgroundFreezeDelayCallback : FreezeDelayCallback() {
        override fun pendingFreeze(reqId: Int, timeOut: Long) {
            super.pendingFreeze(reqId, timeOut)
            requestId = 0
            requestTimeMillis = 0
            LogUtils2.logInfo(TAG, "BackgroundFreezeDelayCallback pendingFreeze: reqId = $reqId, timeout = $timeOut")
        }

        override fun delayInfo(reqId: Int, delayTime: Long, result: Int) {
            super.delayInfo(reqId, delayTime, result)
            // A result of exactly 10000 keeps the reported id, delay and current time. Any other
            // result zeroes the id, so cancel has nothing to send.
            val id = if (result == 10000) {
                freezeDelayTime = delayTime
                requestTimeMillis = System.currentTimeMillis()
                reqId
            } else {
                requestTimeMillis = 0
                0
            }
            requestId = id
            LogUtils2.logInfo(
                TAG,
                "BackgroundFreezeDelayCallback delayInfo: " +
                        " reqId = $requestId, delayTime = $delayTime, resultCode = $result"
            )
        }

        override fun cancelInfo(reqId: Int, result: Int) {
            super.cancelInfo(reqId, result)
            // Clears the state the same way pendingFreeze does.
            requestId = 0
            requestTimeMillis = 0
            LogUtils2.logInfo(TAG, "BackgroundFreezeDelayCallback pendingFreeze: reqId = $reqId, resultCode = $result")
        }
    }
}
