// Stand-in for the vendor tracking (analytics) SDK `tracksdk.TrackSdk`, which no registry serves.
// It uploads nothing: each event is kept in memory (and logged) so that the app's reports can be
// read back.
package tracksdk

import android.content.Context
import android.util.Log

object TrackSdk {

    /** One event as the app sent it. */
    data class Event(
        val appId: String,
        val groupId: String,
        val eventId: String,
        val params: Map<String, String>
    )

    @Volatile
    var initialized = false
        private set

    private val recorded = mutableListOf<Event>()

    /** The events sent so far, oldest first. */
    val events: List<Event>
        get() = synchronized(recorded) { recorded.toList() }

    @JvmStatic
    fun initialize(context: Context) {
        initialized = true
    }

    @JvmStatic
    fun sendEvent(context: Context, appId: String, groupId: String, eventId: String, params: Map<String, String>) {
        Log.d("TrackSdk", "event $groupId/$eventId $params")
        synchronized(recorded) { recorded.add(Event(appId, groupId, eventId, params.toMap())) }
    }

    @JvmStatic
    fun clear() {
        synchronized(recorded) { recorded.clear() }
    }
}
