/*
 * Tests the chart style panel. Theme, type, sketch and palette choices for a bar chart reach both
 * the web preview's updateData calls and the manager's editing style. A mind map's direction is
 * applied locally even offline. An ordered list's SVG preview is drawn with the theme colours, and
 * its Start button requires a network and then sign-in. ImageTextSegmentButtonLayout measures a
 * picture segment and survives losing its segments. chartOnShow makes sure the catalogue holds the
 * wanted type, opens the chart page, and switches type when needed; openStylePanel then taps the
 * style button and waits for the bottom sheet.
 */
package com.oplus.aipaint.chart

import account.AccountService
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.widget.TextView
import com.oplus.aipaint.base.widget.toast.ToastView
import com.oplus.aipaint.chart.entity.ChartPageType
import org.robolectric.shadows.ShadowToast
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.chart.ui.ChartType
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import java.io.File
import org.robolectric.android.controller.ActivityController
import android.os.Looper
import android.view.accessibility.AccessibilityNodeInfo
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.prefs.ChartPrefs
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.chart.repository.ChartStyleManager
import com.oplus.aipaint.chart.widget.ImageTextSegmentButtonLayout
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.PackageUtils
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RecordingWebView::class])
class ChartStylePanelTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by chartOnShow and handed to endChartRun in tearDown; it stays null in the layout test.
     */
    private var controller: ActivityController<ChartActivity>? = null

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        ChartTestKit.resetChartRun()
    }

    @After
    fun tearDown() {
        ChartTestKit.endChartRun(controller)
        // Runs whatever endChartRun posted, so that work does not spill into the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            // idleFor advances the looper clock by 10 ms, so delayed posts run as well as ready
            // ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * The style catalogue as an earlier run left it, then a chart made from a picture on the chart
     * page (a bar chart), which the server makes into [subcategory] where that is another type.
     */
    private fun chartOnShow(subcategory: String): ChartGenerateManager {
        // The catalogue is fetched only when the theme for this type is missing, so a catalogue
        // stored by an earlier test is reused.
        if (runBlocking { ChartStyleManager.getChartTheme(subcategory) } == null) {
            ChartPrefs.appVersionCode = PackageUtils.getVersionCode()
            ChartPrefs.chartStyleVersion = "0"
            // A unique version, set after storing "0", makes the server return a catalogue newer
            // than the stored one.
            TestCloud.server.setStyleVersion("panel-${System.nanoTime()}")
            var done = false
            CoroutineScope(Dispatchers.IO).launch { ChartStyleManager.updateChartStyleFromServer(); done = true }
            waitUntil("update") { done }
            // The theme rows can land after the update call returns, so the test waits for them
            // separately.
            waitUntil("catalogue") { runBlocking { ChartStyleManager.getChartTheme(subcategory) } != null }
        }
        val picture = ImageInfo().apply {
            localOriginUri = Uri.fromFile(File(app.cacheDir, "chart-${System.nanoTime()}.png").apply { writeBytes(TestCloud.png(48, 32)) })
        }
        ChartRouter.getInstance().getUi()!!.startChartActivity(app, picture.toPageData())
        controller = Robolectric.buildActivity(ChartActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val viewModel = ViewModelProvider(controller!!.get())[ChartViewModel::class.java]
        waitUntil("chart") { viewModel.h5Data.value?.imageUrl != null }
        // The server makes a bar chart from the picture, so any other type is selected on the page
        // and the test waits for it to be drawn.
        if (viewModel.h5Data.value!!.subcategory != subcategory) {
            // The ChartType is built from the subcategory alone, used as both its first and second
            // arguments.
            viewModel.selectCategory(ChartType(subcategory, subcategory, -1))
            waitUntil("$subcategory chart") { viewModel.h5Data.value!!.let { it.subcategory == subcategory && it.imageUrl != null } }
        }
        return ChartGenerateManager.getInstance()
    }

    /** The style button of the chart page opens the panel. */
    private fun openStylePanel(): ChartStyleEditFragment {
        // The style button is looked up on the activity, since the panel itself lives in a dialog.
        val activity = controller!!.get()
        activity.findViewById<View>(R.id.style).performClick()
        waitUntil("style panel") {
            // The theme segment reporting its two segments is the sign that the panel has been
            // built.
            ShadowDialog.getLatestDialog()?.findViewById<ImageTextSegmentButtonLayout>(R.id.segment_button_theme)?.segmentCount == 2
        }
        // The panel fragment is added under the tag "ChartStyleEditFragment".
        return activity.supportFragmentManager.findFragmentByTag("ChartStyleEditFragment") as ChartStyleEditFragment
    }

    /** The panel's content lives in its bottom sheet dialog. */
    private fun ChartStyleEditFragment.panelView(): View = ShadowDialog.getLatestDialog().findViewById(R.id.root_constraint_layout)

    private fun ChartStyleEditFragment.pick(segmentId: Int, position: Int) {
        // The segment is clicked through its accessibility action rather than performClick.
        panelView().findViewById<ImageTextSegmentButtonLayout>(segmentId).getSegmentView(position)
            .performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.id, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun barChartChangesReachTheWebPreviewAndTheChart() {
        val manager = chartOnShow("bar_chart")
        val panel = openStylePanel()

        // The preview area holds exactly one WebView.
        val webView = panel.panelView().findViewById<FrameLayout>(R.id.preview_container_view).children.filterIsInstance<WebView>().single()
        // The preview page is loaded with a white background colour in its URL.
        assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.endsWith("index.html?bgColor=FFFFFF"))
        val page = Shadow.extract<RecordingWebView>(webView)
        // The bridge is registered on the WebView as android_AiPaint. Calling onWebReady on it
        // mimics the loaded page, after which the preview data is sent.
        val bridge = shadowOf(webView).getJavascriptInterface("android_AiPaint") as WebViewRenderManager.JavaScriptBridge
        bridge.executeJavaScriptInstruction("onWebReady", null)
        waitUntil("preview data") { page.sent("updateData").isNotEmpty() }
        // Data sent to the preview is flagged with "preview":1.
        assertTrue(page.sent("updateData").last().contains("\"preview\":1"))

        panel.pick(R.id.segment_button_theme, 1)
        waitUntil("dark preview") { page.sent("updateData").last().contains("\"colorMode\":1") }
        // Theme segment 1 sets colorMode to 1 in both the preview data and the editing style.
        assertEquals(1, manager.getEditingChartStyle()!!.colorMode)

        panel.pick(R.id.segment_button_type, 1)
        waitUntil("stacked preview") { page.sent("updateData").last().contains("\"bar_chart_type\":\"stack\"") }
        // Type segment 1 gives the stacked bar type.
        assertEquals("stack", manager.getEditingChartStyle()!!.barChartType)

        panel.pick(R.id.segment_button_style, 1)
        waitUntil("hand-drawn preview") { page.sent("updateData").last().contains("\"isSketch\":true") }
        // Style segment 1 turns on the sketch style.
        assertTrue(manager.getEditingChartStyle()!!.isSketch)

        val palette = panel.panelView().findViewById<RecyclerView>(R.id.rv_color_option)
        // The colour option list has two entries.
        assertEquals(2, palette.adapter!!.itemCount)
        Thread.sleep(310)
        palette.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the first colour option is clicked, its colours become the editing style's dark
        // colours, because the dark theme is selected.
        assertEquals(listOf("#7FA9FF", "#FFB27F", "#72DDA0"), manager.getEditingChartStyle()!!.darkColors!!.colors)
    }

    @Test
    fun mindMapDirectionIsPreviewedAndAppliedWithoutTheServer() {
        val manager = chartOnShow("mind_map")
        val panel = openStylePanel()
        val webView = panel.panelView().findViewById<FrameLayout>(R.id.preview_container_view).children.filterIsInstance<WebView>().single()
        val page = Shadow.extract<RecordingWebView>(webView)
        (shadowOf(webView).getJavascriptInterface("android_AiPaint") as WebViewRenderManager.JavaScriptBridge)
            .executeJavaScriptInstruction("onWebReady", null)
        panel.pick(R.id.segment_button_direction, 1)
        // lastOrNull is used because no updateData may have been sent yet when the wait begins.
        waitUntil("vertical preview") { page.sent("updateData").lastOrNull()?.contains("\"layout\":\"vertical\"") == true }
        // Direction segment 1 sets the layout to vertical.
        assertEquals("vertical", manager.getEditingChartStyle()!!.layout)

        // The chart page draws a mind map itself: Start applies the style at once, even offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The network is already gone before Start is clicked.
        Thread.sleep(310)
        panel.panelView().rootView.findViewById<View>(R.id.start_generate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The page type returns to the chart content.
        assertEquals(ChartPageType.TYPE_CHART_CONTENT, manager.getPageTypeLive().value)
        // No toast is shown for the offline start.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun svgPreviewIsDrawnWithTheThemeColoursAndLockedStartNeedsNetworkThenSignIn() {
        val manager = chartOnShow("ordered_list")
        val panel = openStylePanel()
        val preview = panel.panelView().findViewById<ImageView>(R.id.preview_image_view)
        // The preview counts as drawn once the ImageView holds a bitmap drawable.
        waitUntil("light preview") { (preview.drawable as? BitmapDrawable) != null }
        val light = (preview.drawable as BitmapDrawable).bitmap
        // Pixel (2, 2) shows the light background, and pixel (30, 30) shows the first colour of
        // the editing style.
        assertEquals(Color.WHITE, light.getPixel(2, 2))
        assertEquals(Color.parseColor(manager.getEditingChartStyle()!!.colors[0]), light.getPixel(30, 30))

        panel.pick(R.id.segment_button_theme, 1)
        // Switching the theme installs a new bitmap, which is detected by comparing references.
        waitUntil("dark preview") { (preview.drawable as BitmapDrawable).bitmap !== light }
        // In the dark theme the background pixel turns to #1E1E1E.
        assertEquals(Color.parseColor("#1E1E1E"), (preview.drawable as BitmapDrawable).bitmap.getPixel(2, 2))
        assertEquals(1, manager.getEditingChartStyle()!!.colorMode)

        // The server draws an ordered list: offline, the panel stays with a toast.
        val start = panel.panelView().rootView.findViewById<View>(R.id.start_generate)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is kept so it can be restored for the second Start click.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        Thread.sleep(310)
        start.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(com.oplus.aipaint.base.R.string.error_no_network),
            (ShadowToast.getLatestToast().view as ToastView).findViewById<TextView>(com.oplus.aipaint.base.R.id.toast_content).text.toString())
        // The page type stays on style editing, so the panel remains open.
        assertEquals(ChartPageType.TYPE_STYLE_EDIT, manager.getPageTypeLive().value)

        // Online, sign-in comes first; once signed in the panel closes back to the chart.
        connectivity.setActiveNetworkInfo(network)
        Thread.sleep(310)
        start.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With the network back, Start opens a sign-in AlertDialog, and its positive button signs
        // in.
        val login = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After signing in, the page type returns to the chart content.
        waitUntil("back on the chart") { manager.getPageTypeLive().value == ChartPageType.TYPE_CHART_CONTENT }
        assertTrue(AccountService.isLogin())
    }

    @Test
    fun aLayoutWithAPictureSegmentMeasuresItAndLosesSegmentsWithoutCrashing() {
        // The widget is inflated with a themed context so that its theme attributes resolve.
        val context = ContextThemeWrapper(app, com.support.appcompat.R.style.Theme_COUI_Main)
        val layout = ImageTextSegmentButtonLayout(context)
        val picture = ImageView(context).apply {
            setImageDrawable(BitmapDrawable(app.resources, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)))
        }
        layout.addView(picture)
        layout.addView(TextView(context).apply { text = "Bar" })
        // A horizontally scrolling parent measures without a width limit.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        )
        // Under an unspecified width the picture still gets at least its own 40 px, and the layout
        // adds the text segment on top.
        assertTrue(picture.measuredWidth >= 40)
        assertTrue(layout.measuredWidth > picture.measuredWidth)

        // Removes the text segment at index 1 and then the picture, and the segment count drops to
        // 0 without throwing.
        layout.removeView(layout.getSegmentView(1))
        layout.removeView(picture)
        assertEquals(0, layout.segmentCount)
    }
}
