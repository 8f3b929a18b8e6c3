// Stand-in for the AI unit SDK's switch callback (aicallback.SwitchListener), which the AI unit
// app answers after a configuration or AI data update.
package aicallback

interface SwitchListener {
    fun onSwitch(status: Int)
    fun onUi(status: Int)
    fun onError(code: Int)
}
