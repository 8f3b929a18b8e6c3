/*
 * Gson-mapped payload of a version string and I18nItemGroup entries, defaulting to an empty list.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Vocabulary {
    @SerializedName("version")
    var remoteVersion: String? = null

    @SerializedName("i18n_items")
    var i18nList: List<I18nItemGroup> = ArrayList()
}
