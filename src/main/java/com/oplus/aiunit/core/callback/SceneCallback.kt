/*
 * Callbacks that report an AIConfig becoming ready or failing, and a named detection starting or
 * failing, with an error code and an optional message.
 */
package com.oplus.aiunit.core.callback

import com.oplus.aiunit.core.data.AIConfig

interface SceneCallback {
    fun onConfigReady(config: AIConfig)

    fun onConfigError(config: AIConfig, err: Int, msg: String?)

    fun onDetectStart(detectName: String)

    fun onDetectError(detectName: String, err: Int, msg: String?)
}
