/*
 * Wraps the edit string set in one field; create builds it from a Context through
 * H5LanguageSourceEdit.create.
 */
package com.oplus.aipaint.chart.entity

import android.content.Context
import androidx.annotation.Keep

@Keep
data class H5LanguageSourceInfo(
    val edit: H5LanguageSourceEdit
) {
    companion object {
        fun create(context: Context): H5LanguageSourceInfo {
            val editInfo = H5LanguageSourceEdit.create(context)
            return H5LanguageSourceInfo(editInfo)
        }
    }
}
