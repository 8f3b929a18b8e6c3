package com.oplus.aipaint.chart

import android.os.Looper
import app.prefs.AppSettings
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.chart.background.ChartGenerateManager
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared steps of the tests that run a chart against the stand-in server. */
object ChartTestKit {

    /** A fresh manager; the server finishes a task at its first poll, polled every 50 ms for up to 60 s. */
    fun resetChartRun() {
        AppSettings.queryLoopConfig = """[{"duration":60000,"intervalTime":50}]"""
        TestCloud.server.clearRequests()
        TestCloud.server.clearFailures()
        TestCloud.server.setPollsToFinish(1)
        ChartGenerateManager.releaseInstance()
    }

    /** Closes the chart page and drops the shared WebView and manager. */
    fun endChartRun(controller: ActivityController<ChartActivity>?) {
        controller?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        WebViewRenderManager.destroy2()
        ChartGenerateManager.releaseInstance()
    }

    /** Waits up to 20 s for a value, running the main looper meanwhile. */
    fun <T> waitForValue(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            // the main looper's clock runs too: a poll that waits on the main thread goes on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }
}
