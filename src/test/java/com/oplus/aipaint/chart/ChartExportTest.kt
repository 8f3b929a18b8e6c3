/*
 * Exercises the chart export paths under Robolectric: the export menu for each chart type, a file
 * the server exports for sharing, the rendered chart image copied to the clipboard, and a picture
 * the chart page sends in base64 chunks through the JavaScript bridge. Every test except the menu
 * one first calls generatedChart. That call opens the chart panel on a generated PNG, waits for
 * the chart to show, and returns a list fed by the view model's export events. The test then
 * triggers one export and waits for the first event. tearDown ends the run with the controller
 * that generatedChart stored.
 */
package com.oplus.aipaint.chart

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.graphics.BitmapFactory
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ListPopupWindow
import androidx.lifecycle.ViewModelProvider
import app.bridge.ExportItem
import app.bridge.ExportStatus
import com.oplus.aipaint.base.forgetFileProviderRoots
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.chart.export.ExportHelper
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aiunit.core.AIUnitService
import java.io.File
import com.garberex.appcompat.floatingactionbutton.COUIFloatingButton
import com.oplus.aipaint.chart.ChartTestKit.waitForValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChartExportTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = TestCloud.server
    /**
     * Set by generatedChart and handed to endChartRun in tearDown; it stays null in the menu test,
     * which never opens the chart page.
     */
    private var controller: ActivityController<ChartActivity>? = null

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        AppContextHolder.isVerboseMode = false
        forgetFileProviderRoots()
        // Any bindService call for this component name is answered with the binder of an
        // AIUnitService that Robolectric builds in this process, so the app's AI unit calls reach
        // code running inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.oplus.aiunit", "com.oplus.aiunit.core.AIUnitService"),
            Robolectric.setupService(AIUnitService::class.java).onBind(null))
        // The generate manager and related chart state are shared through getInstance, so whatever
        // an earlier test left behind is cleared before each run.
        ChartTestKit.resetChartRun()
    }

    @After
    fun tearDown() {
        ChartTestKit.endChartRun(controller)
    }

    /** Shows the export menu for a subcategory, picks the last entry, and returns the file types listed. */
    private fun menuTypes(subcategory: String, picked: MutableList<ExportItem>): List<String> {
        // A bare Activity with a single View as its content gives the popup an attached anchor
        // without opening the chart page.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = View(activity).also { activity.setContentView(it) }
        // The trailing lambda appends every item the user picks to the caller's list, so the
        // clicks made below can be checked afterwards.
        val popup = ExportHelper.createPopupWindow(activity, subcategory, "Q1/Sales", "export", false) { picked.add(it) }
        popup.u0(anchor)
        // Idling runs the posted work so that the popup's list view exists and is filled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The ListPopupWindow sits in a private field named window, so it is reached by reflection
        // and its list view is read directly.
        val list = (popup.javaClass.getDeclaredField("window").apply { isAccessible = true }.get(popup) as ListPopupWindow).listView!!
        // Clicks the last row, so each call adds exactly one item to picked.
        list.performItemClick(null, list.adapter.count - 1, 0)
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as ExportItem).filetype }
    }

    @Test
    fun menuFollowsChartType() {
        val picked = mutableListOf<ExportItem>()
        assertEquals(listOf("xlsx", "pptx", "jpg"), menuTypes("bar_chart", picked))
        assertEquals(listOf("xmind", "pdf", "jpg"), menuTypes("mind_map", picked))
        assertEquals(listOf("pptx", "pdf", "jpg"), menuTypes("timeline", picked))
        // Every menu ends with jpg, so all three picks are jpg. The slash in the title "Q1/Sales"
        // is dropped from the file name, which gives Q1Sales.jpg each time.
        assertEquals(listOf("Q1Sales.jpg", "Q1Sales.jpg", "Q1Sales.jpg"), picked.map { "${it.filename}.${it.filetype}" })
    }

    @Test
    fun serverExportIsDownloadedMarkedAndShared() {
        // generatedChart leaves the controller set and a current chart in the manager; both the
        // share button and the id below depend on that.
        val exported = generatedChart()
        val id = manager().getCurrentChartInfo()!!.id
        // Share on the chart page opens the menu of the chart's type; pptx is made by the server.
        controller!!.get().findViewById<COUIFloatingButton>(R.id.share).mainFloatingButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(app).latestListPopupWindow.listView!!
        // The pptx row is found by file type, not by a fixed position, because its place depends
        // on the chart type: it is second in a bar chart menu and first in a timeline menu.
        menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as ExportItem).filetype == "pptx" }, 0)
        val status = waitForValue { exported.firstOrNull() }

        // Only the last request to this chart's export path is inspected, and its JSON body must
        // name pptx as the file_type.
        assertTrue(server.lastRequest("/aipaint/v1/charts/$id/export")!!.bodyText().contains("\"file_type\":\"pptx\""))
        // The event must be the finished one and carry the share scene of the button that started
        // it.
        assertEquals(listOf(4, "share", true), listOf(status.status, status.scene, status.isFinished))
        // The downloaded file (the stand-in's zip) with the AI unit's mark line appended.
        assertTrue(status.result.toString().startsWith("content://com.oplus.aipaint.fileprovider/aigc/"))
        // ISO_8859_1 maps each byte to exactly one char, so binary zip content survives the
        // conversion and the "PK" zip signature and the trailing text line can be compared
        // directly.
        val text = String(read(status.result!!), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("PK") && text.trimEnd().endsWith("[AIGC] role=producer code=0062"))
        // The marked file goes to the share sheet.
        val chooser = waitForValue { shadowOf(app).nextStartedActivity }
        // The share sheet may start after the export event arrives, so the test waits for the next
        // started activity rather than reading it once.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose EXTRA_STREAM must be the very URI reported in
        // the export event.
        assertEquals(status.result, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun renderedChartImageIsCopiedMarkedAndPutOnTheClipboard() {
        val exported = generatedChart()
        viewModel().exportFile("jpg", "copy")
        val status = waitForValue { exported.firstOrNull() }

        // The chart image the server drew is used; nothing is exported on the server.
        assertTrue(server.requests.none { it.path.endsWith("/export") })
        assertEquals(listOf(4, "copy", true), listOf(status.status, status.scene, status.isFinished))
        // The clipboard holds the URI of the exported file itself.
        assertEquals(status.result, clipboardUri())
        assertMarked(status.result!!)
        // A jpg export is a JPEG with one extension.
        assertTrue(status.result.toString(), Regex(".*/aigc/[^./]+\\.jpg").matches(status.result.toString()))
        // The regex allows only non-dot, non-slash characters before ".jpg", so the name sits
        // directly under aigc with a single extension. The first two bytes must be the JPEG start
        // marker; "and 0xFF" turns the signed byte -1 into 255 before comparing.
        assertEquals(listOf(0xFF, 0xD8), read(status.result!!).take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun pageExportChunksAreJoinedMarkedAndInsertedThroughTheClipboard() {
        val exported = generatedChart()
        // The page answers an export with its picture in base64 chunks: start, parts, end.
        val png = Base64.encodeToString(TestCloud.png(60, 40), Base64.NO_WRAP)
        // Base64 with padding always has a length that is a multiple of 4, and this cut is one
        // too. For a length of 1002, 1002 / 8 * 4 = 500, so the chunks are 500 and 502 characters
        // and each holds whole 4-character groups.
        val cut = png.length / 8 * 4
        for ((part, data) in listOf(0 to null, 1 to png.substring(0, cut), 1 to png.substring(cut), 2 to null)) {
            // For the start and end chunks, data?.let yields null, which the string template
            // writes as the JSON literal null rather than a quoted string.
            val json = """{"status":$part,"data":${data?.let { "\"$it\"" }},"index":0,"total":2,"filename":"Q1/Sales","filetype":"png","scene":"insert"}"""
            // A new bridge is built for every chunk, yet the chunks are still joined, so the
            // joining state lives outside any single bridge object.
            WebViewRenderManager.JavaScriptBridge(app, OutPutType.CHART).executeJavaScriptInstruction("sendBase64File", json)
        }
        val status = waitForValue { exported.firstOrNull() }

        // No note app takes the insert here, so the marked picture goes to the clipboard (status 5).
        assertEquals(listOf(5, "insert", true), listOf(status.status, status.scene, status.isFinished))
        // The file name is the title with its slash removed, plus the png type taken from the
        // chunks' filetype field.
        assertEquals("content://com.oplus.aipaint.fileprovider/aigc/Q1Sales.png", status.result.toString())
        assertEquals(status.result, clipboardUri())
        assertMarked(status.result!!)
    }

    @Test
    fun aPageExportChunkThatDoesNotDecodeFailsTheExportAndLeavesNoFile() {
        val exported = generatedChart()
        // A lone "=" does not decode as base64, and no end chunk (status 2) follows, so the export
        // fails on this data chunk.
        for ((part, data) in listOf(0 to null, 1 to "=")) {
            val json = """{"status":$part,"data":${data?.let { "\"$it\"" }},"index":0,"total":2,"filename":"Q1/Sales","filetype":"png","scene":"insert"}"""
            WebViewRenderManager.JavaScriptBridge(app, OutPutType.CHART).executeJavaScriptInstruction("sendBase64File", json)
        }
        val status = waitForValue { exported.firstOrNull() }

        // Only status and scene are compared; the failure event still names the insert scene.
        assertEquals(listOf(3, "insert"), listOf(status.status, status.scene))
        // Asks for the cache file with the chunks' own name and type, which is where a successful
        // run would have written the picture.
        assertFalse(ExportHelper.getExportCacheFile("Q1/Sales", "png").exists())
    }

    /** Opens the chart panel on a picture, waits for the chart, and collects the export results. */
    private fun generatedChart(): List<ExportStatus> {
        // The nanoTime suffix gives every call a fresh file, so no test reuses a picture that an
        // earlier one wrote to the cache directory.
        val picture = ImageInfo().apply {
            localOriginUri = Uri.fromFile(File(app.cacheDir, "chart-${System.nanoTime()}.png").apply { writeBytes(TestCloud.png(48, 32)) })
        }
        ChartRouter.getInstance().getUi()!!.startChartActivity(app, picture.toPageData())
        // startChartActivity only records the intent under Robolectric; building ChartActivity
        // from nextStartedActivity runs the page with exactly that intent.
        controller = Robolectric.buildActivity(ChartActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The chart counts as shown once the page data carries an image URL.
        waitForValue { viewModel().h5Data.value?.imageUrl }
        // The observer is added only after the chart shows, so the list holds only events from the
        // export the test triggers next.
        return mutableListOf<ExportStatus>().also { list -> viewModel().exportEvent.observeForever { list.add(it) } }
    }

    /**
     * The view model is scoped to the activity, so this is the same instance the chart page uses.
     */
    private fun viewModel(): ChartViewModel = ViewModelProvider(controller!!.get())[ChartViewModel::class.java]

    private fun manager() = ChartGenerateManager.getInstance()

    private fun read(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    /**
     * Reads the URI of the first item of the current primary clip.
     */
    private fun clipboardUri() = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).uri

    /** The AI unit stand-in draws its mark box at the bottom left of a marked picture. */
    private fun assertMarked(uri: Uri) {
        // Decodes the exported bytes into a bitmap so its pixels can be checked.
        val bitmap = read(uri).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The bottom-left pixel is at x 0 and y height - 1, and it must carry the mark colour.
        assertEquals(AIUnitService.MARK_COLOR, bitmap.getPixel(0, bitmap.height - 1))
    }
}
