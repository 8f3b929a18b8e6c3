/*
 * Maps each media operation to the string sent for it.
 */
package com.oplus.aiunit.open.aigcmark.media.params

enum class MediaMethod(val value: String) {
    MEDIA_CHECK("media_check"),
    MEDIA_MARK("media_mark")
}
