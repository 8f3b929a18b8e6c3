/*
 * Each call starts a new thread named h5ExportThread and returns a Handler bound to its looper.
 */
package com.oplus.aipaint.chart.background

import android.os.Handler
import android.os.HandlerThread

internal object ExportHandlerFactory : () -> Handler {

    override fun invoke(): Handler {
        val handlerThread = HandlerThread("h5ExportThread")
        handlerThread.start()
        return Handler(handlerThread.looper)
    }
}
