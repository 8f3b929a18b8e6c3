/*
 * Upload request body whose mimeType defaults to image/jpeg and fileSize to 0 until set,
 * serialized as mime_type and file_size.
 */
package com.oplus.aipaint.base.network.api.request

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 上传图片接口请求 数据类
 */
@Keep
class UploadRequest {
    @SerializedName("mime_type")
    var mimeType: String ="image/jpeg"

    @SerializedName("file_size")
    var fileSize: Long = 0
}
