/*
 * Names the two AIGC marking roles. value is the string that MediaMarkAIGCInfo parcels.
 */
package com.oplus.aiunit.open.aigcmark.media.params

enum class MediaMarkAIGCRole(val value: String) {
    PRODUCER("producer"),    // 生产者
    PROPAGATOR("propagator") // 传播者
}
