/*
 * Rounds a view's corners by installing a RoundRectOutlineProvider and clipping the view to it.
 * applyRoundCorners takes a radius in pixels, while applyRoundCornersRes resolves a dimension
 * resource. Null resources skip the outline, though a requested software layer is still set.
 */
@file:JvmName("ViewOutlineUtils")

package com.oplus.aipaint.base.widget.toast

import android.content.res.Resources
import android.view.View

private fun setSoftwareLayer(view: View) {
    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
}

fun applyRoundCorners(
    resources: Resources?,
    view: View,
    resDimenDp: Float,
    needOpenSoftWare: Boolean = false
) {
    if (needOpenSoftWare) setSoftwareLayer(view)
    if (resources != null) {
        view.outlineProvider = RoundRectOutlineProvider(resDimenDp)
        view.clipToOutline = true
    }

}
fun applyRoundCornersRes(
    resources: Resources?,
    view: View,
    resDimenDp: Int,
    needOpenSoftWare: Boolean = false
) {
    if (needOpenSoftWare) setSoftwareLayer(view)
    if (resources != null) {
        view.outlineProvider = RoundRectOutlineProvider(resources.getDimension(resDimenDp))
        view.clipToOutline = true
    }
}
