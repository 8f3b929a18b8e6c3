package com.oplus.aipaint

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.prefs.AppSettings
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.chart.ChartActivity
import com.oplus.aipaint.chart.ChartFragment
import com.oplus.aipaint.chart.R
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import com.oplus.aipaint.common.utils.toJson3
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The whole app as a caller meets it: it binds the panel service, opens the chart panel on its
 * own picture, the panel generates against the stand-in server, and the chart comes back.
 */
@RunWith(RobolectricTestRunner::class)
class EndToEndTest {

    private val server = TestCloud.server
    private val callback = RecordingCallback()
    private lateinit var app: Application
    private lateinit var service: IAiPaintPanelServiceInterface

    @Before
    fun setUp() {
        app = EntryTestSupport.setUp()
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
        service = IAiPaintPanelServiceInterface.Stub.asInterface(RemoteBinder(binder))
        service.registerCallback(callback)
    }

    @After
    fun tearDown() {
        EntryTestSupport.tearDown()
        WebViewRenderManager.destroy2()
        ChartGenerateManager.releaseInstance()
    }

    @Test
    fun callerOpensChartPanelAndGetsStatusAndTheGeneratedChart() {
        val picture = Uri.fromFile(app.cacheDir.resolve("caller.png").apply { writeBytes(TestCloud.png(400, 300)) })
        val panel = openChartPanel(picture, "r1")

        // the chart panel the service opened generates against the server
        val manager = ChartGenerateManager.getInstance()
        waitFor { manager.getCurrentChartInfo()?.imageList?.firstOrNull()?.localImageUri != null }
        assertEquals(ChartGeneratingInfo.STATUS_GENERATE_COMPLETE, manager.getProgressLive().value?.status)
        val calls = server.requests.map { "${it.method} ${it.path}" }
        assertTrue(calls.contains("POST /aipaint/v1/charts"))
        assertTrue(calls.contains("GET /aipaint/v1/charts/${manager.getCurrentChartInfo()!!.id}"))

        val uri = insert(panel.get(), "r1")
        assertEquals("content://com.oplus.aipaint.fileprovider/aigc", uri.toString().substringBeforeLast('/'))
        assertTrue(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun insertedChartGivenBackOpensWithItsDataAndStyleAndNoNewTask() {
        val picture = Uri.fromFile(app.cacheDir.resolve("caller.png").apply { writeBytes(TestCloud.png(400, 300)) })
        val panel = openChartPanel(picture, "r1")
        waitFor { ViewModelProvider(panel.get())[ChartViewModel::class.java].h5Data.value?.imageUrl != null }
        val chart = ChartGenerateManager.getInstance().getCurrentChartInfo()!!
        val style = ChartGenerateManager.getInstance().getEditingChartStyle()!!.toJson3()
        val inserted = insert(panel.get(), "r1")
        // the user closes the panel with its close item
        panel.get().findViewById<COUIToolbar>(R.id.toolBar).menu.performIdentifierAction(BaseR.id.close, 0)
        panel.pause().stop().destroy()
        val creates = server.requests.count { it.toString() == "POST /aipaint/v1/charts" }

        // the caller gives the inserted picture back: the same chart opens for editing, made by no new task
        val again = openChartPanel(inserted, "r2")
        val reopened = ChartGenerateManager.getInstance()
        assertEquals(chart.id, reopened.getCurrentChartInfo()?.id)
        assertEquals(chart.metadata, reopened.getCurrentChartInfo()!!.metadata)
        assertEquals(style, reopened.getEditingChartStyle()!!.toJson3())
        assertEquals(chart.id, ViewModelProvider(again.get())[ChartViewModel::class.java].h5Data.value?.sessionId)
        assertEquals(creates, server.requests.count { it.toString() == "POST /aipaint/v1/charts" })
    }

    /** The caller opens the chart panel (subScene 7: the gallery screen that takes a picture back) on its picture. */
    private fun openChartPanel(picture: Uri, requestId: String): ActivityController<ChartActivity> {
        val bundle = EntryTestSupport.panelBundle(picture, function = 1, requestId = requestId).apply { putInt("subScene", 7) }
        service.startAiPaintPanel("gallery", bundle)
        assertEquals("stateEx $requestId gallery 0", callback.nextState())
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ChartActivity::class.java.name, started.component?.className)
        return EntryTestSupport.start(ChartActivity::class.java, started)
    }

    /** Insert on the result page hands the marked chart picture to the caller; its uri. */
    private fun insert(activity: ChartActivity, requestId: String): Uri {
        val page = activity.supportFragmentManager.findFragmentByTag("ChartFragment") as ChartFragment
        val insert = page.requireView().findViewById<View>(R.id.insertBtn)
        assertEquals(View.VISIBLE, insert.visibility)
        insert.performClick()
        val event = callback.next(10_000) { it.startsWith("eventEx") }
        assertNotNull(event)
        return Uri.parse(event!!.removePrefix("eventEx $requestId gallery insert "))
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
