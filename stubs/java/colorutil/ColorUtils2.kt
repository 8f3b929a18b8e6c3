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
}
