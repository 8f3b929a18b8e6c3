package com.oplus.aipaint.open

/**
 * Each constant carries a fixed Int in value. The numbers are not contiguous (0–5, 20–25, then
 * negatives), so compare value, never ordinal.
 */
enum class AiPaintStatusCode(val value: Int) {
    /**
     * 正常响应
     */
    SUCCESS(0),

    /**
     * AI Cutout 未安装
     */
    NOT_INSTALL(1),

    /**
     * AI Cutout 安装了，版本不支持
     */
    NOT_SUPPORT(2),

    /**
     * AI Cutout 已安装已支持，但是在执行过程中发生崩溃
     */
    APP_CRASH(3),

    /**
     * 本次调用AI Cutout的过程中，AI Cutout进程被 force stop
     */
    FORCE_STOP(4),

    /**
     * AI Cutout 未安装或则版本不支持
     */
    NOT_INSTALL_OR_SUPPORT(5),

    /**
     * 参数解析错误
     */
    PARAMETER_PARSING_ERROR(20),

    /**
     * 缺失调用AI Paint必需的参数
     */
    MISSING_REQUIRED_PARAMETERS(21),

    /**
     * 隐私声明未同意
     */
    PARAMETER_PRIVACY_POLICY_NOT_AGREE(22),

    /**
     * AI Paint面板已打开
     */
    PANEL_IS_RUNNING(23),

    /**
     * AI Paint开关关闭
     */
    AI_PAINT_SWITCH_OFF(24),

    /**
     * AI Paint请求原图宽或高太小
     */
    AI_PAINT_IMAGE_TOO_SMALL(25),

    /**
     * Negative codes sit outside both positive ranges above.
     */
    OTHER_CODE(-1),
    DISPLAY_ERROR(-2),
}
