/*
 * Holds one animation's name, start time, end time and duration; the duration is passed in, not
 * computed from the two times.
 */
package app.stats

data class AnimStat(
    @JvmField val name: String,
    @JvmField val startTime: Long,
    @JvmField val endTime: Long,
    @JvmField val duration: Long
)
