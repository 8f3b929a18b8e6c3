// Stand-in for the vendor UI library's colour helper (outside code): a colour from a theme attribute or
// a colour resource.
package colorutil

import android.content.Context
import androidx.core.content.ContextCompat

object ColorUtils2 {
    @JvmStatic
    fun getColor(context: Context, id: Int): Int {
        if (context.resources.getResourceTypeName(id) != "attr") return ContextCompat.getColor(context, id)
        val values = context.obtainStyledAttributes(intArrayOf(id))
        return values.getColor(0, 0).also { values.recycle() }
    }

    /** The colour a theme attribute resolves to, or 0 when the theme does not define it. */
    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int = getAttrColorOrDefault(context, attr, 0)

    @JvmStatic
    fun getAttrColorOrDefault(context: Context, attr: Int, defaultColor: Int): Int {
        val value = android.util.TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return defaultColor
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
