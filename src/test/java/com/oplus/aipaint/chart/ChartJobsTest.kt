/*
 * Drives whole chart generation runs against TestCloud's server under Robolectric: upload, task
 * creation and polling, failure and retry, cancel, style catalogue refresh, switching chart type,
 * restoring a chart from image metadata, and moving a run to the background service and fluid card
 * and back. open makes the same router call the panel entry makes. start then builds ChartActivity
 * from the recorded intent and stores the controller that viewModel and tearDown use. Assertions
 * read the shared ChartGenerateManager, the server's recorded requests, and the JavaScript sent to
 * the chart web view. waitFor polls, because the run proceeds asynchronously.
 */
package com.oplus.aipaint.chart

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import app.prefs.AppSettings
import com.garberex.appcompat.floatingactionbutton.COUIFloatingButton
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.common.utils.PackageUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import com.oplus.aipaint.base.background.BackgroundGenerateService
import com.oplus.aipaint.base.fluid.FluidCardManager
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.network.api.entity.ChartStorageInfo
import com.oplus.aipaint.base.repository.imagecache.entity.ImageMetaData
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.common.utils.toJson3
import app.prefs.ChartPrefs
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import com.oplus.aipaint.common.utils.AppContextHolder
import java.io.File
import java.time.Duration
import com.oplus.aipaint.chart.ChartTestKit.waitForValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class ChartJobsTest {

    /**
     * The server is shared across tests, so its request list can hold calls from earlier runs. The
     * assertions below therefore filter it or count against a baseline taken before the action.
     */
    private val server = TestCloud.server
    private val app = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<ChartActivity>? = null

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        AppContextHolder.isVerboseMode = false // no activity of the app is in the foreground yet
        ChartTestKit.resetChartRun()
    }

    @After
    fun tearDown() {
        ChartTestKit.endChartRun(controller)
    }

    @Test
    fun chartPanelGeneratesAndShowsTheChart() {
        val page = open(picture(TestCloud.png(48, 32)))
        // The page is ready while the task runs.
        bridge("onWebReady")
        waitFor { viewModel().h5Data.value?.imageUrl != null }
        // By the time the image is shown, the progress status must already be complete.
        assertEquals(ChartGeneratingInfo.STATUS_GENERATE_COMPLETE, manager().getProgressLive().value?.status)

        // the run's own requests (the style catalogue is fetched alongside; file downloads, an earlier run's late ones among them, are left out)
        val calls = server.requests.map { "${it.method} ${it.path}" }.filterNot { "chart_themes" in it || "/files/" in it }
        // The first three calls of the run fix the order: ask for an upload, PUT the bytes to the
        // given address, then create the chart task with a POST.
        assertEquals("POST /aipaint/v1/uploads", calls[0])
        assertTrue(calls[1].startsWith("PUT /upload/"))
        assertEquals("POST /aipaint/v1/charts", calls[2])
        val id = manager().getCurrentChartInfo()!!.id
        // The task is polled at its own path, which is built from the id the create call returned.
        assertTrue(calls.contains("GET /aipaint/v1/charts/$id"))
        val shown = manager().getCurrentChartInfo()!!
        val image = shown.imageList!!.single()
        // The shown image is stored locally; its URI points to a file that is not empty.
        assertTrue(File(Uri.parse(image.localImageUri).path!!).length() > 0)

        // RecordingWebView is the shadow installed through @Config, so it is extracted from the
        // real WebView to read every updateData call. The last call carries the chart that is
        // shown.
        val js = Shadow.extract<RecordingWebView>(chartWebView(page)).sent("updateData").last()
        assertTrue(js.contains("\"subcategory\":\"${shown.subcategory}\""))
        assertTrue(js.contains(image.localImageUri!!))
        assertEquals(View.GONE, page.view!!.findViewById<View>(R.id.errorTv).visibility)
    }

    @Test
    fun failedRunShowsItsErrorAndRetryOnThePageRunsTheTaskAgain() {
        // The task never finishes and the poll time runs out.
        AppSettings.queryLoopConfig = """[{"duration":1500,"intervalTime":50}]"""
        // With 50 between polls over a 1500 span, at most about 30 polls fit. That is far short of
        // the 1000 the server is told to need, so the task cannot finish.
        server.setPollsToFinish(1000)
        val page = open(picture(TestCloud.png(44, 36)))
        // The failure is reported through the manager's error live data, which stays null while
        // the run goes on.
        waitFor { manager().getErrorLive().value != null }
        // The code and the retryable flag checked here are what lead the page to show the retry
        // button.
        assertEquals(-1002, manager().getErrorLive().value!!.code)
        assertTrue(manager().getErrorLive().value!!.isRetryable())
        // Advancing the looper clock by three seconds runs the delayed view updates before the
        // error and retry views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val error = page.view!!.findViewById<View>(R.id.errorTv)
        val retry = page.view!!.findViewById<COUIFloatingButton>(R.id.button_retry)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.VISIBLE, retry.visibility)

        // Retry on the page runs the task again; this time it finishes and the chart is shown.
        server.setPollsToFinish(1)
        // Baseline count of task creations taken before the retry click.
        val creates = server.requests.count { it.toString() == "POST /aipaint/v1/charts" }
        retry.mainFloatingButton.performClick()
        waitFor { viewModel().h5Data.value?.imageUrl != null }
        // The retry adds exactly one new task creation.
        assertEquals(creates + 1, server.requests.count { it.toString() == "POST /aipaint/v1/charts" })
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun aPictureTheServerCantReadEndsWithTheFailedStatusAndOffersRetry() {
        // The server can't read this picture, so its task ends with status -1.
        val page = open(picture("not a picture".toByteArray()))
        // The unreadable bytes are uploaded like any picture, and the failure comes from the
        // server's task status.
        waitFor { manager().getErrorLive().value != null }
        // The task's failed status constant itself comes back as the error code.
        assertEquals(ChartGeneratingInfo.STATUS_GENERATE_FAILED, manager().getErrorLive().value!!.code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, page.view!!.findViewById<View>(R.id.button_retry).visibility)
    }

    @Test
    fun cancelOnThePageStopsTheRunningTaskOnTheServer() {
        server.setPollsToFinish(1000)
        val page = open(picture(TestCloud.png(36, 40)))
        // The id only exists once the task has been created.
        val id = waitForValue { manager().getCurrentChartInfo()?.id }
        // Waiting for the first poll makes sure the cancel hits a task that is running.
        waitFor { server.lastRequest("/aipaint/v1/charts/$id") != null }
        val toolbar = page.view!!.findViewById<COUIToolbar>(R.id.toolBar)
        val cancel = toolbar.menu.findItem(BaseR.id.cancel)
        // Cancel is offered while the task runs.
        assertTrue(cancel.isVisible)

        // Invokes the menu item's handler as a tap on the toolbar item would.
        toolbar.menu.performIdentifierAction(BaseR.id.cancel, 0)
        // Cancelling sends a PUT to the task's cancel path.
        waitFor { server.lastRequest("/aipaint/v1/charts/$id/cancel")?.method == "PUT" }
        assertFalse(cancel.isVisible)
        // The manager reports that its service no longer runs.
        assertEquals(false, manager().isServiceRunning())
        // The page leaves its loading state and offers to run the task again.
        assertEquals(View.GONE, page.view!!.findViewById<View>(R.id.chart_loading).visibility)
        // The retry button replaces the loading view after the cancel.
        assertEquals(View.VISIBLE, page.view!!.findViewById<View>(R.id.button_retry).visibility)
    }

    @Test
    fun aRunBringsTheStyleCatalogueUpToDateFirst() {
        // The stored app version is set to the installed one and the style version to "0", which
        // the catalogue request then sends as its version query.
        ChartPrefs.appVersionCode = PackageUtils.getVersionCode()
        ChartPrefs.chartStyleVersion = "0"
        // A unique version keeps the server's catalogue different from any version an earlier test
        // stored.
        val version = "run-${System.nanoTime()}"
        server.setStyleVersion(version)
        open(picture(TestCloud.png(40, 30)))
        waitFor { viewModel().h5Data.value?.imageUrl != null }

        val calls = server.requests.map { it.toString() }
        // indexOf returns -1 when a call is missing, so the range check proves both that the
        // catalogue call was made and that it came before the upload request.
        assertTrue(calls.indexOf("GET /aipaint/v1/chart_themes?version=0") in 0 until calls.indexOf("POST /aipaint/v1/uploads"))
        // The themes are stored with their SVG previews.
        waitFor {
            // The DAO call is a suspend function, so runBlocking is used to call it from the test
            // thread.
            runBlocking { AppDatabaseHelper.instance.getChartThemeDao().getAll() }
                .any { it.themeSubcategory == "timeline" && !it.previewSvgFilePath.isNullOrEmpty() }
        }
        // The new version is stored only after the update succeeds.
        assertEquals(version, ChartPrefs.chartStyleVersion)
    }

    @Test
    fun anotherChartTypeIsShownAndRegenerated() {
        open(picture(TestCloud.png(52, 30)))
        // The templates give the other chart types that can be picked.
        waitFor { !manager().templateLive.value.isNullOrEmpty() }
        val first = manager().getCurrentChartInfo()!!
        // Picks the first template whose type differs from the chart the server made.
        val other = manager().templateLive.value!!.first { it.subcategory != first.subcategory }
        // Baseline POST count; regenerating must not add to it.
        val creates = server.requests.count { it.method == "POST" }

        viewModel().selectCategory(other)
        // Selecting a type redraws the chart page locally, so no server answer is awaited here.
        idle()
        assertEquals(other.subcategory, viewModel().h5Data.value!!.subcategory)
        // The chart page draws the other type from the same data; regenerating asks the server.
        viewModel().finishEditing()
        // Regenerating updates the existing task with a PUT to its own id instead of creating a
        // new one.
        waitFor { server.lastRequest("/aipaint/v1/charts/${first.id}")?.method == "PUT" }
        // The PUT body carries the chart's metadata, so the server regenerates from the same data.
        assertTrue(server.lastRequest("/aipaint/v1/charts/${first.id}")!!.bodyText().contains("\"metadata\""))
        // the flag drops with the server's answer; the pictures come after it
        waitFor { manager().getProgressLive().value?.status == ChartGeneratingInfo.STATUS_GENERATE_COMPLETE }
        // The service flag is already off once the status reports complete.
        assertEquals(false, manager().isServiceRunning())
        assertEquals(other.subcategory, manager().getCurrentChartInfo()!!.subcategory)
        // An unchanged POST count confirms that no new task or upload was started.
        assertEquals(creates, server.requests.count { it.method == "POST" })
    }

    @Test
    fun imageMadeEarlierInChartEditModeRestoresItsChartWithoutATask() {
        ChartPrefs.chartStyleVersion = "1"
        val metadata = mapOf("title" to "Sales", "rows" to listOf(listOf("Q1", "3"), listOf("Q2", "5")))
        val info = ChartGeneratingInfo(
            "chart-earlier", 4, 100, 100, "chart", "line_chart", null, null, metadata, emptyList(), null, null, null
        )
        // A null argument and "light" select the light theme that is stored with the earlier
        // chart.
        val style = manager().getChartTheme(null, "light")
        val picture = picture(TestCloud.png(30, 30)).apply {
            // The chart info and its style are stored as JSON in the picture's metadata, with an
            // expiry 60 seconds ahead, so the page restores from them.
            localMetaData = ImageMetaData(
                chartInfo = ChartStorageInfo(info, style).toJson3(),
                dataExpirationTimestamp = System.currentTimeMillis() + 60_000,
            )
        }
        val page = open(picture)
        bridge("onWebReady")

        // Neither a chart call nor an upload was made.
        assertTrue(server.requests.none { it.path.startsWith("/aipaint/v1/charts") || "upload" in it.path })
        // The restored chart keeps the id from the stored metadata.
        assertEquals("chart-earlier", manager().getCurrentChartInfo()!!.id)
        val js = Shadow.extract<RecordingWebView>(chartWebView(page)).sent("updateData").last()
        assertTrue(js.contains("\"subcategory\":\"line_chart\"") && js.contains("\"Sales\""))
    }

    @Test
    fun leavingStartsServiceAndFluidCardAndTheCardComesBackToThePage() {
        server.setPollsToFinish(1000)
        open(picture(TestCloud.png(36, 40)))
        // Waits until the task is being polled, so a run is in progress when the page is left.
        waitFor { server.requests.any { it.method == "GET" && it.path.startsWith("/aipaint/v1/charts/") } }
        // Starting a run also starts BackgroundGenerateService.
        assertEquals(BackgroundGenerateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Moving the activity through pause and stop is what leaving the page looks like.
        controller!!.pause().stop()
        idle()
        assertTrue(FluidCardManager.instance.isRunning())
        assertTrue(manager().isRunningBackground())
        // The chart page finishes itself once the run moves to the card.
        assertTrue(controller!!.get().isFinishing)
        // Destroying the old activity leaves the new one started below as the only chart page.
        controller!!.destroy()

        // A click on the card opens the page again; the running task goes on, none is created.
        val creates = server.requests.count { it.method == "POST" && it.path == "/aipaint/v1/charts" }
        // The baseline creation count is taken before the card is clicked; letting the task finish
        // on the next poll allows the reopened page to show the chart.
        server.setPollsToFinish(1)
        // The card opens the deep link path that the manager holds for the running chart.
        FluidCardManager.instance.startActivity(manager().deepLinkPath)
        // Half a second of looper time lets the card's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val back = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.aipaint.chart", back.action)
        // start replaces the stored controller, so viewModel reads the reopened page.
        val page = start(back)
        waitFor { viewModel().h5Data.value?.imageUrl != null }
        assertEquals(creates, server.requests.count { it.method == "POST" && it.path == "/aipaint/v1/charts" })
        assertEquals(View.VISIBLE, page.view!!.visibility)
    }

    @Test
    fun entryAndFluidCardAskWhetherAChartRunsAndGoBackAfterAFailure() {
        val service = ChartRouter.getInstance().getService()!!
        // With no run in progress, the entry may launch directly.
        assertTrue(service.canLaunchDirectly())
        server.setPollsToFinish(1000)
        val page = open(picture(TestCloud.png(34, 42)))
        waitFor { server.requests.any { it.method == "GET" && it.path.startsWith("/aipaint/v1/charts/") } }
        // While a task runs, a direct launch is refused.
        assertEquals(false, service.canLaunchDirectly())

        // The fluid card's failure page: back to home with a toast, the chart panel closes.
        viewModel().resetGeneration()
        // startPrePage after a reset is the path the card's failure page takes back home.
        ChartRouter.getInstance().getUi()!!.startPrePage(app)
        idle()
        assertEquals(app.getString(com.oplus.aipaint.base.R.string.generating_fail_return), ShadowToast.getTextOfLatestToast())
        assertTrue(page.requireActivity().isFinishing)
        // The panel registry no longer holds a ChartActivity.
        assertNull(PanelActivityManager.findPanel(ChartActivity::class.java))
        // Once the run has been reset, direct launch is allowed again.
        assertTrue(service.canLaunchDirectly())
    }

    /** Opens the chart panel the way the panel entry does. */
    private fun open(info: ImageInfo): ChartFragment {
        ChartRouter.getInstance().getUi()!!.startChartActivity(app, info.toPageData())
        return start(shadowOf(app).nextStartedActivity)
    }

    private fun start(intent: Intent): ChartFragment {
        val ctrl = Robolectric.buildActivity(ChartActivity::class.java, intent).setup()
        controller = ctrl
        idle()
        // The page is the fragment that ChartActivity adds under the tag "ChartFragment".
        return ctrl.get().supportFragmentManager.findFragmentByTag("ChartFragment") as ChartFragment
    }

    private fun viewModel(): ChartViewModel = ViewModelProvider(controller!!.get())[ChartViewModel::class.java]

    private fun manager() = ChartGenerateManager.getInstance()

    private fun picture(bytes: ByteArray): ImageInfo = ImageInfo().apply {
        localOriginUri = Uri.fromFile(File(app.cacheDir, "chart-${System.nanoTime()}.png").apply { writeBytes(bytes) })
    }

    private fun bridge(ins: String, params: String? = null) {
        WebViewRenderManager.JavaScriptBridge(app, OutPutType.CHART).executeJavaScriptInstruction(ins, params)
        idle()
    }

    private fun chartWebView(page: ChartFragment): WebView =
        page.view!!.findViewById<android.view.ViewGroup>(R.id.chart_container).getChildAt(0) as WebView

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // Adapts a Boolean condition to waitForValue by turning false into null.
        waitForValue { if (condition()) true else null }
    }
}
