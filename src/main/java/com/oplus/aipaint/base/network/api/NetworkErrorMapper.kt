/*
 * Turns any throwable into a numeric code and a short message. Connectivity is checked first, so
 * while offline every error maps to -1004; otherwise the exception type decides, and anything
 * unmatched maps to -1001.
 */
package com.oplus.aipaint.base.network.api

import com.oplus.aipaint.base.network.api.exception.BaseUrlException
import com.oplus.aipaint.common.utils.NetworkUtil
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object NetworkErrorMapper {
    @JvmStatic
    fun toErrorPair(e: Throwable): Pair<Int, String> {
        if (!NetworkUtil.isNetworkConnected()) {
            return -1004 to "no network"
        }
        return when (e) {
            is UnknownHostException -> -1003 to "dns fail"
            is SocketTimeoutException -> -1002 to "connect timeout"
            is ConnectException -> -1005 to "connect error"
            is BaseUrlException -> -1007 to "retrofit base url not config"
            else -> -1001 to "unknown error"
        }
    }
}
