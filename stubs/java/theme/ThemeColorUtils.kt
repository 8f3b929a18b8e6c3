// Stand-in for the vendor theme-colour helper: resolves a colour attribute of the context's
// theme and gives it as "#AARRGGBB", or null when the theme does not define it.
package theme

import android.content.Context
import android.util.TypedValue

object ThemeColorUtils {
    @JvmStatic
    fun getAttrColorString(context: Context, attr: Int): String? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return null
        val color = if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
        return String.format("#%08X", color)
    }
}
