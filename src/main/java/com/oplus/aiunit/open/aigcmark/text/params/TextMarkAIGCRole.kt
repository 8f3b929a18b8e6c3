package com.oplus.aiunit.open.aigcmark.text.params

/**
 * 文本aigc标识中角色类型
 *
 */
enum class TextMarkAIGCRole (val value: String){

    /**
     * 产生者
     */
    PRODUCER("producer"),

    /**
     * 传播者
     */
    PROPAGATOR("propagator"),
}
