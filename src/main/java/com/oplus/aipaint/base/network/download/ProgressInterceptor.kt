/*
 * Network interceptor that wraps each response body in a ProgressResponseBody, so the listener
 * hears progress while the body is read.
 */
package com.oplus.aipaint.base.network.download

import okhttp3.Interceptor
import okhttp3.Response

class ProgressInterceptor(private val listener: DownloadListener) : Interceptor {
    // 用带进度回调的响应体替换原响应体
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.body?.let {
            response.newBuilder().body(ProgressResponseBody(it, listener)).build()
        }?:response
    }

}
