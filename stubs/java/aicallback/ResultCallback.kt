// Stand-in for the AI unit SDK's result callback (aicallback.ResultCallback).
package aicallback

interface ResultCallback {
    fun onResult(resultCode: Int)
}
