package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep

/**
 * 国际化信息
 */
@Keep
data class I18nItem(
    var lang: String,
    var content: String?
)
