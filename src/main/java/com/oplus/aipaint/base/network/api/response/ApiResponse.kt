/*
 * Generic response envelope that every response class here extends. Success depends only on code,
 * so a body that omits code keeps -1001 and reads as a failure.
 */
package com.oplus.aipaint.base.network.api.response

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
open class ApiResponse<T> {
    val isSuccess: Boolean get() = code == 0

    /**
     * [code]默认-1001
     * [code]==0才表示成功
     */
    var code = -1001

    var message: String? = "unknown error"

    @SerializedName("trace_id")
    var traceId: String? = null

    var data: T? = null
}
