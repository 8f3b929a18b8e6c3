/*
 * Builds Retrofit instances and OkHttp clients that share 30-second read, write and connect
 * timeouts. createRetrofit attaches a Gson converter and a client that runs SignHeaderInterceptor
 * before a logging interceptor sending lines to LogUtils2 under the tag "okhttp".
 * createUploadOkhttpClient builds the same kind of client without the signing interceptor. Both
 * loggers are set to Level.NONE, so they pass nothing on as written.
 */
package com.oplus.aipaint.base.network

import com.google.gson.Gson
import com.oplus.aipaint.base.network.interceptor.SignHeaderInterceptor
import com.oplus.aipaint.common.utils.LogUtils2
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitFactory {

    @JvmStatic
    fun createRetrofit(url: String = "", gson: Gson? = null): Retrofit {
        return Retrofit.Builder().run {
            // Retrofit rejects a base URL it cannot parse, so the default "" throws here, and
            // callers must pass a full address.
            baseUrl(url)
            // apply returns the non-null Gson, so the run branch below is taken only when gson is
            // null and a default Gson is used.
            gson?.apply {
                addConverterFactory(GsonConverterFactory.create(this))
            } ?: run {
                addConverterFactory(GsonConverterFactory.create())
            }
            // Each call builds a fresh OkHttpClient, so Retrofit instances from separate calls do
            // not share a client.
            client(createOkhttpClient())
            build()
        }
    }

    @JvmStatic
    private fun createOkhttpClient(): OkHttpClient {
        HttpLoggingInterceptor(
            logger = object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    logOkhttpMessage(message)
                }

            }
        )
            .setLevel(HttpLoggingInterceptor.Level.NONE)
            .also {
                // The return inside also exits createOkhttpClient with the built client.
                // Application interceptors run in the order they are added, so the logger sees the
                // request after SignHeaderInterceptor has handled it.
                return OkHttpClient.Builder().apply {
                    addInterceptor(SignHeaderInterceptor())
                    addInterceptor(it)
                    readTimeout(30, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                    connectTimeout(30, TimeUnit.SECONDS)
                }.build()
            }
    }

    private fun logOkhttpMessage(message: String) {
        LogUtils2.logDebugLazy("okhttp") { message }
    }

    @JvmStatic
    fun createUploadOkhttpClient(): OkHttpClient {
        HttpLoggingInterceptor(
            logger = object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    logUploadOkhttpMessage(message)
                }
            }
        )
            .setLevel(HttpLoggingInterceptor.Level.NONE)
            .also {
                // Same timeouts and logger as createOkhttpClient, but requests from this client go
                // out without SignHeaderInterceptor.
                return OkHttpClient.Builder().apply {
                    addInterceptor(it)
                    readTimeout(30, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                    connectTimeout(30, TimeUnit.SECONDS)
                }.build()
            }
    }

    private fun logUploadOkhttpMessage(message: String) {
        LogUtils2.logDebugLazy("okhttp") { message }
    }
}
