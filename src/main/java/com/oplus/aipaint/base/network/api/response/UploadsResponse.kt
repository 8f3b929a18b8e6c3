/*
 * Upload response whose getters fall back to an empty upload URL, and to image/jpeg as the MIME
 * type, when the payload or field is null.
 */
package com.oplus.aipaint.base.network.api.response

import androidx.annotation.Keep

import com.oplus.aipaint.base.network.api.entity.UpLoads

/**
 * 上传图片接口请求 响应数据类
 */
@Keep
class UploadsResponse : ApiResponse<UpLoads>() {

    fun getUploadUrl(): String {
        return data?.uploadUrl ?: ""
    }

    fun getMimeType(): String {
        return data?.mimeType ?: "image/jpeg"
    }
}
