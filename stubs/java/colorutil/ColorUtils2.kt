// Stand-in for the vendor colour helper (colorutil): the colour a theme attribute resolves to in the
// context's theme, or 0 when the theme does not define it.
package colorutil

import android.content.Context
import android.util.TypedValue

object ColorUtils2 {
    @JvmStatic
    fun getColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
