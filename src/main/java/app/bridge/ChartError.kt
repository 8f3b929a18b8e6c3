package app.bridge

import androidx.annotation.StringRes

/**
 * A failed chart run: the error code (server code or a local one such as -1002 for a poll
 * timeout), the text to show and the monthly limit when the server reported one.
 */
data class ChartError(
    val code: Int,
    @StringRes val msgResId: Int,
    val limit: Int = 0,
    private val retryable: Boolean = true,
) {
    /** Whether the screen offers retry for this error. */
    fun isRetryable(): Boolean = retryable
}
