/*
 * Parcelable row descriptor that holds Int resource ids for its texts, plus a content string and a
 * key.
 */
package com.oplus.aipaint.base.repository.personallist

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ItemData(
    val subTitle: Int,
    val target: Int,
    val scene: Int,
    val info: Int,
    val content: String,
    val key: String
): Parcelable
