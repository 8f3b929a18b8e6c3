/*
 * Holds I18nItem entries under one code; the list defaults to empty.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep

@Keep
data class I18nItemGroup(
    var code: String,
    var items: List<I18nItem> = arrayListOf()
)
