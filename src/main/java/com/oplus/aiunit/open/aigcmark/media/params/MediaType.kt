/*
 * Names the two media kinds with their wire strings.
 */
package com.oplus.aiunit.open.aigcmark.media.params

enum class MediaType(val value: String) {
    IMAGE("image"),
    VIDEO("video")
}
