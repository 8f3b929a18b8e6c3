package coloroption

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the colour option list: each option starts [spacing] px after the previous one, and the
 * last option keeps the same space before the list's end.
 */
class ColorOptionSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.left = spacing
        if (position == (parent.adapter?.itemCount ?: 0) - 1) {
            outRect.right = spacing
        }
    }
}
