package com.oplus.vfxsdk.common

/**
 * Measures elapsed time with pause detection.
 *
 * Call [getElapsedTime] with the current timestamp (seconds as Double) each frame to get elapsed time,
 * excluding gaps longer than the pause threshold.
 */
internal class ElapsedTimer {
    companion object {
        private var ELAPSED_TIME_ENABLED = false
        fun isEnabled() = ELAPSED_TIME_ENABLED

        @Suppress("unused")
        private const val hourUnitLower = "h"

        @Suppress("unused")
        private const val hourUnitUpper = "H"

        @Suppress("unused")
        private const val minuteUnit = "mm"
    }
    private var startTime: Double = -1.0
    private var lastTime: Double = -1.0
    private var pausedTotal: Double = 0.0
    /**
     * Returns elapsed time in seconds.
     */
    fun getElapsedTime(timeSecond: Double): Double {
        // A negative startTime marks the first call, and that timestamp becomes time zero.
        if (startTime < 0) {
            startTime = timeSecond
            lastTime = timeSecond
            pausedTotal = 0.0
        }
        // Example: calls at 1.0, 1.1 and 3.1 add 2.0 to pausedTotal, so 3.1 returns 0.1. A
        // backwards step is never counted.
        if ((timeSecond - lastTime) > 0.5/*gap longer than 0.5s is treated as a pause*/) {
            pausedTotal += timeSecond - lastTime
        }
        lastTime = timeSecond

        return timeSecond - startTime - pausedTotal
    }

}
