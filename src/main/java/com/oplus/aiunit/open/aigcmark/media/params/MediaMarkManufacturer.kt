/*
 * Fixed set of manufacturer constants, each carrying a lowercase string value.
 */
package com.oplus.aiunit.open.aigcmark.media.params

enum class MediaMarkManufacturer (val value: String) {
    OPPO("oppo"),
    ONEPLUS("oneplus"),
    REALME("realme")
}
