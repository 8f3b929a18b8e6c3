/*
 * Holds AIGC metadata that Gson maps to capitalized JSON keys such as Label and ContentProducer,
 * with every field optional and mutable.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import com.google.gson.annotations.SerializedName

data class TextAIGCMetaInfo(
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
     * True only when both contentProducer and contentPropagator are non-null and non-empty; the
     * other five fields are not checked, so a propagator of "" alone makes this false.
     */
    fun isValid(): Boolean {
        return !contentProducer.isNullOrEmpty() && !contentPropagator.isNullOrEmpty()
    }
}
