package com.oplus.aipaint.chart.entity

import androidx.annotation.Keep

/**
 * HTML页面内容
 * @param sessionId 会话id
 * @param requestId 请求id
 * @param metadata 元数据
 * @param errorCode 错误码, 1表示内容为空
 */
@Keep
data class H5PageContent(
    val sessionId: String?,
    val requestId: String?,
    val metadata: Any?,
    val errorCode: Int?,
    val dataTrack: Int?,
) {
    companion object {
        /**
         * The errorCode value that marks empty content; this is the only code named here.
         */
        const val ERROR_CODE_CONTENT_EMPTY = 1
    }
}
