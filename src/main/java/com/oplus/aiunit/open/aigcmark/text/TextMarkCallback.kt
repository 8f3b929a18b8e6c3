/*
 * Receives a text mark's outcome: onSuccess with the result, or onFailure with error details.
 */
package com.oplus.aiunit.open.aigcmark.text

import com.oplus.aiunit.open.aigcmark.text.params.TextMarkFailResult
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkSuccResult

interface TextMarkCallback {
    fun onSuccess(result: TextMarkSuccResult)
    fun onFailure(errInfo: TextMarkFailResult)
}
