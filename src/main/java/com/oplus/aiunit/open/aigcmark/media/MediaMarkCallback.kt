package com.oplus.aiunit.open.aigcmark.media

import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkFailResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkSuccResult

/**
 * Media Mark Call Back
 */
interface MediaMarkCallback {

    /**
     * On Media Mark Call Back Success
     *
     * @param result MediaMarkSuccResult
     */
    fun onSuccess(result: MediaMarkSuccResult)

    /**
     * On Media Mark Call Back Fail
     *
     * @param errInfo ErrorInfo
     */
    fun onFailure(errInfo: MediaMarkFailResult)
}
