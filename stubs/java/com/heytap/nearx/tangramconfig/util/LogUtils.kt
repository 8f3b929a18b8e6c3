// Stand-in for the remote-config SDK's static log helper.
package com.heytap.nearx.tangramconfig.util

import android.util.Log

object LogUtils {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
