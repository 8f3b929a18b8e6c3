/*
 * Holds parcelable extra data for a cached image: aiFunction selects chart or style edit mode, and
 * an optional millisecond timestamp marks when the data expires.
 */
package com.oplus.aipaint.base.repository.imagecache.entity

import android.graphics.RectF
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * 图片元数据, 记录图片的额外数据
 */
@Keep
@Parcelize
data class ImageMetaData(
    var aiFunction: Int = AI_FUNCTION_CHAT,
    var cropRect: RectF? = null,
    var chartInfo: String? = null,
    var stylizationInfo: String? = null,
    var dataExpirationTimestamp: Long? = null,
    var uniqueId: String? = null,
) : Parcelable {
    fun isStyleEditMode(): Boolean {
        return aiFunction == AI_FUNCTION_STYLE
    }

    fun isChartEditMode(): Boolean {
        // aiFunction defaults to AI_FUNCTION_CHAT, so a default-built instance reports chart mode.
        return aiFunction == AI_FUNCTION_CHAT
    }

    fun isDataExpired(): Boolean {
        // Expired only when a positive timestamp is set and the current time has reached it; null,
        // zero or negative means never expired.
        return dataExpirationTimestamp.let { exp ->
            exp != null && exp > 0 && System.currentTimeMillis() >= exp
        }
    }

    companion object {
        const val AI_FUNCTION_CHAT = 0
        const val AI_FUNCTION_STYLE = 1
    }
}
