// Stand-in for the vendor colour helper (color.ColorUtils): the colour a theme attribute resolves
// to in the context's theme, transparent when the theme does not set it.
package color

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

object ColorUtils {
    @JvmStatic
    fun getColorAttr(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else Color.TRANSPARENT
    }
}
