/*
 * Keep-annotated data holder for a layer's layout, scale and rotation arrays, with optional layout
 * expressions, margin, padding, position type and alignment that default to null.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

@Keep
data class TransformData(
    val layout: Array<Float>,
    val layout_expr: Array<String>?,
    val scale: Array<Float>,
    val rotate: Array<Float>,
    val margin: Array<Float>? = null,
    val padding: Array<Float>? = null,
    val positionType: String? = null,
    val valign: String? = null,
    val halign: String? = null,
)
