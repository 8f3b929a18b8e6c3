/*
 * Gson-mapped upload descriptor holding MIME type, file size, object key and upload URL; file size
 * starts at 0, the rest at null.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class UpLoads {
    @SerializedName("mime_type")
    var mimeType: String? = null

    @SerializedName("file_size")
    var fileSize: Int? = 0

    @SerializedName("object_key")
    var objectKey: String? = null

    @SerializedName("upload_url")
    var uploadUrl: String? = null
}
