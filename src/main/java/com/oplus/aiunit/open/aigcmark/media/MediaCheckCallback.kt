package com.oplus.aiunit.open.aigcmark.media

import com.oplus.aiunit.open.aigcmark.media.params.MediaCheckFailResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaCheckSuccResult

/**
 * Media Check Call Back
 */
interface MediaCheckCallback {

    /**
     * On Media Check Call Back Success
     *
     * @param result MediaCheckSuccResult
     */
    fun onSuccess(result: MediaCheckSuccResult)

    /**
     * On Media Check Call Back Fail
     *
     * @param errInfo ErrorInfo
     */
    fun onFailure(errInfo: MediaCheckFailResult)
}
