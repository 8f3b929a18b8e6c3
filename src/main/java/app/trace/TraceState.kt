package app.trace

object TraceState {

    var enabled = true

    var sessionId: Int? = null

    var sessionTag: String? = null

    var frameCount = 0

    var jankCount = 0

    var cacheSize = 0

    // Clears the session values; does nothing while tracing is disabled.
    fun reset() {
        // While disabled, the previous session's values stay in place after reset.
        if (!enabled) return
        sessionId = null
        sessionTag = null
        frameCount = 0
        jankCount = 0
        cacheSize = 0
    }
}
