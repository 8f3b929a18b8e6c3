package com.oplus.aiunit.open.aigcmark.media.params

/**
 * Enum to represent the possible results of an AIGC (AI-Generated Content) check.
 */
enum class MediaCheckLabel(val value: Int) {
    /**
     * The check operation failed.
     */
    FAILED(-1),
    /**
     * The content is not identified as AI-generated.
     */
    NOT(0),
    /**
     * The content is identified as AI-generated.
     */
    YES(1),
    /**
     * The check result is uncertain or ambiguous.
     */
    MAYBE(2)
}
