package com.oplus.aipaint

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.prefs.AppSettings
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.chart.ChartActivity
import com.oplus.aipaint.chart.ChartFragment
import com.oplus.aipaint.chart.R
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.enter.EntryTestSupport
import com.oplus.aipaint.enter.RecordingCallback
import com.oplus.aipaint.enter.RemoteBinder
import com.oplus.aipaint.open.IAiPaintPanelServiceInterface
import com.oplus.aiunit.core.AIUnitService
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The whole app as a caller meets it: it binds the panel service, opens the chart panel on its
 * own picture, the panel generates against the stand-in server, and the chart comes back.
 */
@RunWith(RobolectricTestRunner::class)
class EndToEndTest {

    @After
    fun tearDown() {
        EntryTestSupport.tearDown()
        WebViewRenderManager.destroy2()
        ChartGenerateManager.releaseInstance()
    }

    @Test
    fun callerOpensChartPanelAndGetsStatusAndTheGeneratedChart() {
        val app = EntryTestSupport.setUp()
        val server = TestCloud.server
        server.clearRequests()
        server.setPollsToFinish(1)
        AppSettings.queryLoopConfig = """[{"duration":60000,"intervalTime":50}]"""
        ChartGenerateManager.releaseInstance()
        // the AI unit system app that puts the AIGC mark on an exported picture
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.oplus.aiunit", "com.oplus.aiunit.core.AIUnitService"),
            Robolectric.setupService(AIUnitService::class.java).onBind(null))

        // the caller binds the service and talks to it through Parcel, as another process does
        val binder = Robolectric.buildService(AIPaintService::class.java).create().get().onBind(Intent())
        val service = IAiPaintPanelServiceInterface.Stub.asInterface(RemoteBinder(binder))
        val callback = RecordingCallback()
        service.registerCallback(callback)
        val picture = Uri.fromFile(app.cacheDir.resolve("caller.png").apply { writeBytes(TestCloud.png(400, 300)) })
        // subScene 7: the gallery screen that takes a picture back
        val bundle = EntryTestSupport.panelBundle(picture, function = 1, requestId = "r1").apply { putInt("subScene", 7) }
        service.startAiPaintPanel("gallery", bundle)
        assertEquals("stateEx r1 gallery 0", callback.nextState())

        // the chart panel the service opened generates against the server
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ChartActivity::class.java.name, started.component?.className)
        val activity = EntryTestSupport.start(ChartActivity::class.java, started).get()
        val manager = ChartGenerateManager.getInstance()
        waitFor { manager.getCurrentChartInfo()?.imageList?.firstOrNull()?.localImageUri != null }
        assertEquals(ChartGeneratingInfo.STATUS_GENERATE_COMPLETE, manager.getProgressLive().value?.status)
        val calls = server.requests.map { "${it.method} ${it.path}" }
        assertTrue(calls.contains("POST /aipaint/v1/charts"))
        assertTrue(calls.contains("GET /aipaint/v1/charts/${manager.getCurrentChartInfo()!!.id}"))

        // insert on the result page hands the marked chart picture to the caller
        val page = activity.supportFragmentManager.findFragmentByTag("ChartFragment") as ChartFragment
        val insert = page.requireView().findViewById<View>(R.id.insertBtn)
        assertEquals(View.VISIBLE, insert.visibility)
        insert.performClick()
        val event = callback.next(10_000) { it.startsWith("eventEx") }
        assertNotNull(event)
        val uri = Uri.parse(event!!.removePrefix("eventEx r1 gallery insert "))
        assertEquals("content://com.oplus.aipaint.fileprovider/aigc", uri.toString().substringBeforeLast('/'))
        assertTrue(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
    }

    /** Polls wait on the main thread, so its clock runs while waiting. */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
