// Stand-in for the vendor zoom-window (floating small window) manager. This host opens no zoom
// windows: the current state is null until one is shown, and hiding clears it.
package com.oplus.zoomwindow

class OplusZoomWindowManager private constructor() {
    class ZoomWindowState(val windowType: Int)

    @Volatile
    var currentZoomWindowState: ZoomWindowState? = null

    fun hideZoomWindow(reason: Int) {
        currentZoomWindowState = null
    }

    companion object {
        private val INSTANCE = OplusZoomWindowManager()

        @JvmStatic
        fun getInstance(): OplusZoomWindowManager = INSTANCE
    }
}
