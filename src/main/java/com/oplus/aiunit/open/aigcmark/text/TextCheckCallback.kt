/*
 * Receives a text check's outcome: onSuccess with the result, or onFailure with error details.
 */
package com.oplus.aiunit.open.aigcmark.text

import com.oplus.aiunit.open.aigcmark.text.params.TextCheckFailResult
import com.oplus.aiunit.open.aigcmark.text.params.TextCheckSuccResult

interface TextCheckCallback {
    fun onSuccess(result: TextCheckSuccResult)
    fun onFailure(errInfo: TextCheckFailResult)
}
