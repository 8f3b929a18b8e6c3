// Stand-in for the vendor theme-colour helper: the colour a theme attribute resolves to in the
// context's theme, or a plain link blue when the theme does not define it.
package theme

import android.content.Context
import android.util.TypedValue

object ColorUtils2 {
    private const val FALLBACK_COLOR = 0xFF2E6BE6.toInt()

    @JvmStatic
    fun getThemeColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return FALLBACK_COLOR
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
