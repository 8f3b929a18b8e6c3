/*
 * Models the display states of an image generation: in progress with a percentage, failed with
 * error code, message resource and limit, succeeded, or normal with a success flag.
 */
package com.oplus.aipaint.base.background

import androidx.annotation.StringRes

/**
 * 图片展示状态
 */
sealed class GenerateState {
    /**
     * 正在生成，包含数据(当前进度百分比)
     */
    data class Generating(val progress: Int) : GenerateState()


    /**
     * 数据加载失败
     * @param code 错误码
     */
    data class Failed(val code: Int, @StringRes val msgResId: Int, val limit: Int) : GenerateState()

    /**
     * 生成成功
     */
    data object Success : GenerateState()

    data class Normal(val isSuccess: Boolean) : GenerateState()
}
