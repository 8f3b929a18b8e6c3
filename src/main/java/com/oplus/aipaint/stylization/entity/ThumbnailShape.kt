/*
 * Lists the four thumbnail shape values: none, square, landscape and portrait.
 */
package com.oplus.aipaint.stylization.entity

enum class ThumbnailShape {
    SHAPE_NONE,
    SHAPE_SQUARE,
    SHAPE_LANDSCAPE,
    SHAPE_PORTRAIT
}
