/*
 * Mutable counters and timings for one load, all zero on creation; StatRegistry keeps one instance
 * per id.
 */
package app.stats

class LoadStat {
    @JvmField var width = 0
    @JvmField var height = 0
    @JvmField var frameCount = 0
    @JvmField var startTime: Long = 0
    @JvmField var endTime: Long = 0
    @JvmField var errorCount = 0
    @JvmField var retryCount = 0
    @JvmField var quality = 0

    private var sceneName: String = ""
    private var sourceTag: String = ""
}
