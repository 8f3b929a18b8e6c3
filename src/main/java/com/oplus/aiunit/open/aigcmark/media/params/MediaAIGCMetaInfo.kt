package com.oplus.aiunit.open.aigcmark.media.params

import com.google.gson.annotations.SerializedName

/**
 * Data class to hold the meta information of AIGC content.
 *
 * @param label Identification Information (AIGC content flag).
 * @param contentProducer Content generator's string identifier.
 * @param produceId Content generation identifier (ID).
 * @param reservedCode1 Reserved Code 1.
 * @param contentPropagator Propagator's string identifier.
 * @param propagateId Propagator identifier (ID).
 * @param reservedCode2 Reserved Code 2.
 */
data class MediaAIGCMetaInfo(
    @SerializedName("Label")
    var label: String? = null,
    @SerializedName("ContentProducer")
    var contentProducer: String? = null,
    @SerializedName("ProduceID")
    var produceId: String? = null,
    @SerializedName("ReservedCode1")
    var reservedCode1: String? = null,
    @SerializedName("ContentPropagator")
    var contentPropagator: String? = null,
    @SerializedName("PropagateID")
    var propagateId: String? = null,
    @SerializedName("ReservedCode2")
    var reservedCode2: String? = null
) {
    /**
     * Checks if the meta information is valid.
     * To be valid, it must have a content producer OR a content propagator.
     *
     * @return `true` if the info is valid, `false` otherwise.
     */
    fun isValid(): Boolean {
        // isNullOrEmpty treats null and "" alike; a whitespace-only value such as " " still counts
        // as a producer.
        val hasProducer = !contentProducer.isNullOrEmpty()
        val hasPropagator = !contentPropagator.isNullOrEmpty()

        // Only the producer and propagator matter here, so an info carrying just Label or
        // produceId is invalid.
        return hasProducer || hasPropagator
    }
}
