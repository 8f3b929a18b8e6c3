/*
 * Carries a validation error code and a count; the companion object holds the two known error
 * codes.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class InputValidateData(
    val error: String,
    val count: Int
) {
    companion object {
        const val ERROR_REACH_MAXIMUM = "reach-maximum"
        const val ERROR_REACH_EXP_FAILED = "reach-expfailed"
    }
}
