// Stand-in for the vendor dark-mode helper: dark mode is on when the configuration's night mode
// is "yes".
package darkmode

import android.content.Context
import android.content.res.Configuration
import android.view.View

object DarkModeUtils {
    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /** Whether the system may darken the view automatically in dark mode. */
    @JvmStatic
    fun setForceDarkAllowed(view: View, allowed: Boolean) {
        view.isForceDarkAllowed = allowed
    }
}
