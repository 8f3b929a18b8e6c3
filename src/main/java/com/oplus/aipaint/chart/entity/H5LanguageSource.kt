/*
 * Pairs the system language code with the edit strings, both built at creation.
 */
package com.oplus.aipaint.chart.entity

import android.content.Context
import androidx.annotation.Keep
import com.oplus.aipaint.common.utils.DeviceUtils

@Keep
data class H5LanguageSource(
    val languageCode: String,
    val languageSource: H5LanguageSourceInfo
) {
    companion object {
        /**
         * The language code and the nested info are read in separate calls, and the info in turn
         * resolves its H5LanguageSourceEdit strings from this same context.
         */
        fun create(context: Context): H5LanguageSource {
            val languageCode = DeviceUtils.getSystemLanguage()
            val languageSourceInfo = H5LanguageSourceInfo.create(context)
            return H5LanguageSource(languageCode, languageSourceInfo)
        }
    }
}
