// Stand-in for the vendor device-id result: the id handed out by deviceid.DuIdHelper.
// DUID_TYPE names the kind of id the app asks for.
package deviceidmodel

class DuIdResult(private val id: String?) {
    fun getId(): String? = id

    companion object {
        const val DUID_TYPE = 1
    }
}
