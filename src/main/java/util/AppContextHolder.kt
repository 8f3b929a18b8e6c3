package util

import android.view.View

/**
 * View helper reached as util.AppContextHolder.
 */
object AppContextHolder {

    /** Sets the view's layer type (View.LAYER_TYPE_*), with the default layer paint. */
    @JvmStatic
    fun setLayerType(view: View, layerType: Int) {
        view.setLayerType(layerType, null)
    }
}
