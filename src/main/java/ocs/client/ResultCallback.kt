package ocs.client

/**
 * Define call back interface for oplus client
 *
 */
interface ResultCallback {
    /**
     * Reports the outcome of a client call; onError carries a numeric code.
     */
    fun onError(code: Int)
    fun onSuccess()
}
