// Stand-in for the vendor device-id service. The id is a random UUID made on the first request
// and kept in this app's private preferences, so later requests get the same id.
package deviceid

import android.content.Context
import deviceidmodel.DuIdResult
import java.util.UUID

object DuIdHelper {
    private const val PREFS = "device_id_stand_in"
    private const val KEY_ID = "id"

    @Volatile
    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        initialized = true
    }

    @JvmStatic
    fun isAvailable(): Boolean = initialized

    @JvmStatic
    @Synchronized
    fun request(context: Context, type: Int): DuIdResult {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val id = prefs.getString(KEY_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_ID, it).apply() }
        return DuIdResult(id)
    }

    @JvmStatic
    fun check(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_ID)
}
