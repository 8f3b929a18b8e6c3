package com.oplus.utrace.utils

/**
 * Rate limiter for controlling event frequency.
 *
 * @param windowMillis Time window in milliseconds (default: 60 seconds)
 */
class RateLimiter(
    private val windowMillis: Long = 60000,
) {
    private var lastCheckMillis = 0L
    private var lastWindow = 0L

    /**
     * Check if the event should be allowed based on rate limiting rules.
     *
     * Rules:
     * 1. Minimum 1 second between checks
     * 2. Maximum one event per time window
     *
     * @return true if event should be recorded, false if rate limited
     */
    fun tryTrigger(): Boolean = checkWindow()

    private fun checkWindow(): Boolean {
        val now = System.currentTimeMillis()
        // Check minimum interval between checks
        if (now - lastCheckMillis < 1000) {
            return false
        }
        lastCheckMillis = now

        // Check window-based limiting
        val curWindow = now / windowMillis
        if (curWindow != lastWindow / windowMillis) {
            lastWindow = now
            return true
        }
        return false
    }

    companion object
}
