package com.oplus.aipaint.stylization.view

/**
 * 展开/折叠联动动画的关键高度参数。
 */
data class ExpandAnimationParams(
    val expandCurrHeight: Int,
    val expandTargetHeight: Int,
    val closeCurrHeight: Int,
    val closeTargetHeight: Int
)
