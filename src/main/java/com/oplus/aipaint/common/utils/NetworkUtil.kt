/*
 * Answers two connectivity questions from the application context's ConnectivityManager: whether
 * the active network has been validated, and whether the legacy active NetworkInfo reports a
 * connection.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * 网络工具类
 */

object NetworkUtil {

    @JvmStatic
    fun hasInternetCapability(): Boolean {
        val cm = AppContextHolder.instance.applicationContext.getSystemService("connectivity") as? ConnectivityManager
        val capabilities = cm?.getNetworkCapabilities(cm.activeNetwork)
        // A missing service, no active network or no capabilities all give false; true needs
        // NET_CAPABILITY_VALIDATED, which a connected network may still lack.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
    }

    @JvmStatic
    fun isNetworkConnected(): Boolean {
        val cm = AppContextHolder.instance.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.getActiveNetworkInfo()
        if (networkInfo != null && networkInfo.isConnected()) {
            LogUtils.logDebug("NetworkUtil", "isNetworkConnected, network is connected!")
            return true
        }
        LogUtils.logDebug("NetworkUtil", "isNetworkConnected, network is not connected!")
        return false
    }
}
