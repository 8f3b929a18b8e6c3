/*
 * Single-method callback that receives any number of untyped arguments.
 */
package app.selrilio

/**
 * 带参数的回调接口
 */
fun interface ArgsCallback {
    fun onEvent(vararg args: Any)
}
