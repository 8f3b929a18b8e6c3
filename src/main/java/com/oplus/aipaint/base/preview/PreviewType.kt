/*
 * Kinds of preview content: an image list or a chart.
 */
package com.oplus.aipaint.base.preview

enum class PreviewType {
    IMAGES,
    CHART
}
