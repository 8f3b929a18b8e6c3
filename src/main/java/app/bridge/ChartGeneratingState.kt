package app.bridge

/**
 * The progress of a chart task as the screen shows it: the server status (0..4, -1 failed), the
 * shown percentage and the step text.
 */
data class ChartGeneratingState(
    val status: Int,
    val progress: Int,
    val progressStep: Int = 0,
    val progressStepCount: Int = 0,
    val progressText: String = "",
) {
    fun isFailed(): Boolean = status < 0

    fun isComplete(): Boolean = status == 4
}
