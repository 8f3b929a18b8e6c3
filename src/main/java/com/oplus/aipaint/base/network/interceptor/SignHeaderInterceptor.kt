/*
 * Wraps each OkHttp call in a transport cipher found through the request host. When a KMS and
 * cipher exist, the request body is encrypted, Base64-encoded and sent as text/plain with the
 * common headers and a cipher-material header. The response's ApiResponse data field is then
 * Base64-decoded, decrypted and parsed back into the envelope. Without a KMS or cipher, the
 * request goes out unencrypted with only the common headers and the response comes back untouched.
 * decryptData does its own KMS lookup by the same host name.
 */
package com.oplus.aipaint.base.network.interceptor

import android.util.Base64
import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.jsonToBean
import com.oplus.aipaint.common.utils.toJson
import cryptkit.CryptKitRegistry
import java.io.ByteArrayInputStream
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.buffer
import okio.source

/**
 * Encrypts the request body with the host's KMS, adds the common headers
 * and decrypts the data of the response.
 */
class SignHeaderInterceptor : Interceptor {

    /**
     * ERROR_LOCAL_CODE_DECRYPT_NULL is the code written into the envelope when no decrypt engine
     * can be created; CONTENT_TYPE_JSON labels every envelope body that is rebuilt.
     */
    companion object {
        private const val TAG = "SignHeaderInterceptor"
        private const val CONTENT_TYPE_JSON = "application/json; charset=UTF-8"
        private const val CONTENT_TYPE_PLAIN = "text/plain"
        private const val KEY_CIPHER_MATERIAL = "cipher-material"
        private const val KEY_CONTENT_TYPE = "Content-Type"
        private const val HTTP_POST = "POST"
        private const val HTTP_PUT = "PUT"
        private const val ERROR_LOCAL_CODE_DECRYPT_NULL = -1009
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val serviceName: String = originalRequest.url.host
        // The lookup is keyed by host only, so all paths on one host share a KMS; a null result
        // also means the response is never passed to decryptData.
        val serviceAndesCryptKit = CryptKitRegistry.getServiceKms(serviceName)
        if (serviceAndesCryptKit == null) {
            LogUtils2.logWarn(TAG, "serviceAndesCryptKit null")
            val nonEncryptHeaders = CommonHeaders.buildHeaders()
            val requestBuilder = originalRequest.newBuilder()
            for ((key, value) in nonEncryptHeaders) {
                requestBuilder.addHeader(key, value)
            }
            return chain.proceed(requestBuilder.build())
        }
        // 判断请求是否含有 body
        val buffer = Buffer()
        // writeTo drains the body into the buffer and readUtf8 empties it again, so bodyString is
        // the only copy used later; a null body gives an empty string.
        originalRequest.body?.let {
            it.writeTo(buffer)
        }
        val bodyString = buffer.readUtf8()
        val isHasBody = bodyString.isNotEmpty()
        LogUtils2.logDebug(TAG, "isHasBody: $isHasBody")
        // The stream is built even when the body is empty, so GET requests also get a cipher and a
        // cipher-material header.
        val encryptByteArrayInputStream = ByteArrayInputStream(bodyString.toByteArray())
        // mode 1 encrypts the request body
        val engineTransCipher = serviceAndesCryptKit.newEngineTransCipher(1, null, encryptByteArrayInputStream, false)
        // If no engine can be created, the request is sent the same way as in the no-KMS branch,
        // unencrypted.
        if (engineTransCipher == null) {
            LogUtils2.logWarn(TAG, "engineTransCipher null")
            val nonEncryptHeaders = CommonHeaders.buildHeaders()
            val requestBuilder = originalRequest.newBuilder()
            for ((key, value) in nonEncryptHeaders) {
                requestBuilder.addHeader(key, value)
            }
            return chain.proceed(requestBuilder.build())
        }

        val transCipherMaterial = engineTransCipher.getCipherMaterial()

        val encryptHeaderMap = mutableMapOf<String, String>().apply {
            put(
                KEY_CIPHER_MATERIAL,
                Base64.encodeToString(transCipherMaterial, Base64.NO_WRAP)
            )
            put(KEY_CONTENT_TYPE, CONTENT_TYPE_PLAIN)
        }

        // The whole encrypted stream is read into memory here, before the call proceeds.
        val encryptRequestBodyStr = engineTransCipher.source().buffer().readByteArray()

        val newRequestBuilder = originalRequest.newBuilder()
        // buildHeaders runs per request, so each call gets its own requestId, timestamp and
        // signature; addHeader appends, so headers already on the original request stay beside
        // these.
        val headers = CommonHeaders.buildHeaders()
        for ((k, v) in headers) {
            newRequestBuilder.addHeader(k, v)
        }
        for ((k, v) in encryptHeaderMap) {
            newRequestBuilder.addHeader(k, v)
        }
        // Only POST and PUT bodies are swapped for the Base64 ciphertext. Any other method keeps
        // the request's original body, and an empty body is never replaced.
        if (isHasBody) {
            if (originalRequest.method == HTTP_POST) {
                newRequestBuilder.post(
                    Base64.encodeToString(
                        encryptRequestBodyStr,
                        Base64.NO_WRAP
                    ).toRequestBody(CONTENT_TYPE_PLAIN.toMediaType())
                )
            }
            if (originalRequest.method == HTTP_PUT) {
                newRequestBuilder.put(
                    Base64.encodeToString(
                        encryptRequestBodyStr,
                        Base64.NO_WRAP
                    ).toRequestBody(CONTENT_TYPE_PLAIN.toMediaType())
                )
            }
        }
        val encryptRequest = newRequestBuilder.build()
        // finally closes the cipher whether proceed returns or throws; an exception still
        // propagates to the caller.
        val response = try {
            chain.proceed(encryptRequest)
        } finally {
            engineTransCipher.close()
        }
        return decryptData(serviceName, response)
    }

    /**
     * Replaces the encrypted data of the response body with the decrypted JSON value.
     */
    private fun decryptData(originServiceName: String, response: Response): Response {
        val originBody = response.body
        // string() reads the whole body once, so the original body cannot be read again; that is
        // why the branches below that have text build a new body.
        val originBodyString = originBody?.string()
        if (originBodyString == null) {
            LogUtils2.logWarnLazy(tag = TAG) { "decryptData originBody is null" }
        }
        val originData: ApiResponse<String>? =
            originBodyString?.jsonToBean<ApiResponse<String>>(ApiResponseStringTypeToken().type)
        // Null or empty data skips decryption. If the envelope parsed, code, message and traceId
        // are kept with data set to null. Otherwise the response is returned with its original body text.
        if (originData?.data.isNullOrEmpty()) {
            LogUtils2.logWarnLazy(tag = TAG) { "decryptData originData body data is:" + originData?.data }
            return response.let { originResponse ->
                if (originData != null) {
                    ApiResponse<Any?>().apply {
                        code = originData.code
                        message = originData.message
                        traceId = originData.traceId
                        data = null
                    }.let {
                        originResponse.newBuilder().body(
                            it.toJson().toResponseBody(CONTENT_TYPE_JSON.toMediaType())
                        ).build().also {
                            try {
                                response.close()
                            } catch (e: Throwable) {
                                LogUtils2.logErrorLazy(tag = TAG) { "decryptData close error:" + e.message }
                            }
                        }
                    }
                } else if (originBodyString != null) {
                    // Body text that did not parse as an envelope is wrapped again with its
                    // original content type, since string() already consumed it.
                    originResponse.newBuilder().body(
                        originBodyString.toResponseBody(originBody?.contentType())
                    ).build()
                } else {
                    originResponse
                }
            }
        }


        val serviceAndesCryptKit = CryptKitRegistry.getServiceKms(originServiceName)
        // Reaching this line means the check above found non-empty data, so both non-null
        // assertions hold.
        val encryptData = originData!!.data!!
        // mode 2 decrypts the response data
        val engineTransCipher =
            serviceAndesCryptKit?.newEngineTransCipher(
                2,
                null,
                ByteArrayInputStream(Base64.decode(encryptData, Base64.NO_WRAP)),
                false
            )
        // A null cipher, from a missing KMS for the host or a failed engine, becomes a local error
        // envelope: code -1009, the server's traceId kept, the message replaced and data null.
        if (engineTransCipher == null) {
            LogUtils2.logWarnLazy(tag = TAG) { "decryptData engineTransCipherDecode is null" }
            return ApiResponse<Any?>().apply {
                code = ERROR_LOCAL_CODE_DECRYPT_NULL
                message = "local decrypt engine null"
                traceId = originData.traceId
                data = null
            }.let {
                response.newBuilder().body(
                    it.toJson().toResponseBody(CONTENT_TYPE_JSON.toMediaType())
                ).build().also {
                    response.close()
                }
            }
        }

        val decryptByteIO = engineTransCipher.source().buffer()
        // The decrypted bytes are read in full and decoded as UTF-8, then parsed as JSON of
        // unknown shape into data.
        val decodeData = decryptByteIO.readByteString().string(Charsets.UTF_8)
        val dataObj: Any? = decodeData.jsonToBean<Any>(ObjectTypeToken().type)
        val result = ApiResponse<Any?>().apply {
            code = originData.code
            message = originData.message
            traceId = originData.traceId
            data = dataObj
        }
        // The new body is an in-memory string, so closing the cipher and the original response
        // afterwards does not affect it.
        val finalResponse: Response = response.newBuilder()
            .body(result.toJson().toResponseBody(CONTENT_TYPE_JSON.toMediaType()))
            .build()

        engineTransCipher.close()
        response.close()
        return finalResponse
    }
}

/**
 * The subclass captures Any as the target type, so decrypted data of any JSON shape can be parsed.
 */
private class ObjectTypeToken : TypeToken<Any>()

/**
 * This token reads the envelope with data typed as String, which holds the Base64 ciphertext
 * before decryption.
 */
private class ApiResponseStringTypeToken : TypeToken<ApiResponse<String>>()
