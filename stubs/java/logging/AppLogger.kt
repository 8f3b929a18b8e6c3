// Stand-in for the remote-config (Tangram) SDK's logger that TangramConfigCtrl.logger hands to its
// area host; it writes to logcat, debug lines only when the ctrl was built with LEVEL_DEBUG.
package logging

import android.util.Log

class AppLogger(private val debugEnabled: Boolean) {
    fun debug(tag: String, msg: String) {
        if (debugEnabled) Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
