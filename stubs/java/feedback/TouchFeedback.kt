// Stand-in for the vendor press-feedback effect: while pressed the view is drawn slightly
// shrunk, and it returns to full size on release.
package feedback

import android.view.View

class TouchFeedback(private val view: View?, private val type: Int = 0) {
    fun setPressed(pressed: Boolean) {
        val scale = if (pressed) 0.92f else 1f
        view?.animate()?.scaleX(scale)?.scaleY(scale)?.setDuration(100)?.start()
    }

    fun onPressStateChanged(pressed: Boolean) = setPressed(pressed)
}
