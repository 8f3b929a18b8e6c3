/*
 * Runs a full round trip of the chart data edit panel inside ChartActivity. RecordingWebView
 * shadows the web view so the test can list each instruction sent to the page and answer the
 * page's requests. ChartGenerateManager is a shared instance that is given chart info and history
 * first. showDataEditPage then adds ChartDataEditFragmentNew, whose page calls back through the
 * android_AiPaint bridge. The steps run in the order the panel needs: ready, undo and redo state,
 * outline menu, first change, and save. Save itself runs confirm, then the history request, then
 * the content request. tearDown destroys the web views, releases the shared manager and drains the
 * looper.
 */
package com.oplus.aipaint.chart

import android.content.DialogInterface
import android.content.Intent
import com.oplus.aipaint.chart.entity.ChartPageType
import java.time.Duration
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListPopupWindow
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.common.utils.AppContextHolder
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
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

/**
 * RecordingWebView becomes the shadow of every WebView in this class, which is what lets
 * Shadow.extract return it below.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class ChartDataEditPanelTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
    }

    @After
    fun tearDown() {
        WebViewRenderManager.destroy2()
        ChartGenerateManager.releaseInstance()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pageGetsDataAndHistoryAndEditorActionsAndSaveRoundTrip() {
        // Session s1 and subcategory mind_map must reappear in updateData. The metadata root Plan
        // is what the save later replaces.
        val manager = ChartGenerateManager.getInstance()
        manager.setCurrentChartInfo(ChartGeneratingInfo("s1", 4, 0, 100, "hierarchy", "mind_map", null, null,
            mapOf("root" to "Plan"), null, null, null, null))
        // The stored history is later passed to the page verbatim as the restoreHistoryData
        // argument.
        manager.setHistory("""{"steps":[1]}""")

        val activity = Robolectric.buildActivity(ChartActivity::class.java,
            Intent(app, ChartActivity::class.java).putExtra("isFromFluidCard", true)).setup().get()
        manager.showDataEditPage(1200, false)
        idle()
        val panel = activity.supportFragmentManager.findFragmentByTag("ChartDataEditFragmentNew") as ChartDataEditFragmentNew
        // The page's WebView is the first child of web_view_container in the panel's view.
        val webView = panel.requireView().findViewById<FrameLayout>(R.id.web_view_container).getChildAt(0) as WebView
        val page = Shadow.extract<RecordingWebView>(webView)
        val bridge = shadowOf(webView).getJavascriptInterface("android_AiPaint") as WebViewRenderManager.JavaScriptBridge

        // Ready: the chart data, then the edit history, then the language strings.
        bridge.executeJavaScriptInstruction("onWebReady", null)
        idle()
        // Exactly one updateData is sent, and it carries the session id and subcategory from the
        // manager's current info.
        val update = page.sent("updateData").single()
        assertTrue(update, update.contains("\"sessionId\":\"s1\"") && update.contains("\"subcategory\":\"mind_map\""))
        // The history goes out as a bare object argument, not wrapped in quotes.
        assertEquals(listOf("executeNativeInstruction('restoreHistoryData',{\"steps\":[1]})"), page.sent("restoreHistoryData"))
        assertEquals(1, page.sent("setLanguageSource").size)

        // Undo/redo follow the page's counts and send their clicks.
        val toolbar = panel.requireView().findViewById<COUIToolbar>(com.oplus.aipaint.base.R.id.activity_panel_toolbar)
        // revoke 2 enables undo, and restore 0 leaves redo disabled.
        bridge.executeJavaScriptInstruction("onRevokeRestoreStatusChange", """{"revoke":2,"restore":0}""")
        idle()
        assertTrue(toolbar.menu.findItem(R.id.action_undo).isEnabled)
        assertFalse(toolbar.menu.findItem(R.id.action_redo).isEnabled)
        // 310 ms of real time separate this click from earlier input. The same pause comes before
        // the save click.
        Thread.sleep(310)
        toolbar.menu.performIdentifierAction(R.id.action_undo, 0)
        // The undo item sends exactly one clickRevoke to the page.
        assertEquals(1, page.sent("clickRevoke").size)

        // The outline menu shows the known commands at the node and sends the picked one.
        bridge.executeJavaScriptInstruction("showOutlineEditMenu",
            """{"position":{"left":10,"top":20,"right":60,"bottom":40},"menus":[{"key":"newNode"},{"key":"other"},{"key":"deleteNode"}]}""")
        idle()
        val menu = shadowOf(app).latestListPopupWindow
        assertTrue(menu.isShowing)
        // Only newNode and deleteNode of the three keys are listed, so the popup has two items.
        // Position 1 is deleteNode, which goes out as deleteItem.
        assertEquals(2, menu.listView!!.adapter.count)
        menu.performItemClick(1)
        idle()
        assertEquals(listOf("executeNativeInstruction('deleteItem')"), page.sent("deleteItem"))

        // Save: confirm, history from the page, then its content.
        bridge.executeJavaScriptInstruction("onDataFirstChange", null)
        idle()
        val save = panel.requireView().rootView.findViewById<COUIButton>(R.id.saveBtn)
        // The page's first data change enables save. The button is looked up from the panel's root
        // view.
        assertTrue(save.isEnabled)
        Thread.sleep(310)
        save.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming asks the page for its history. The answer is stored as the manager's edit
        // history, and then exactly one getPageContent has been sent.
        page.answer("getHistoryData", """{"steps":[1,2]}""")
        idle()
        assertEquals("""{"steps":[1,2]}""", manager.getEditHistory())
        assertEquals(1, page.sent("getPageContent").size)

        // The edited content: the chart page draws a mind map itself, so it is applied at once.
        page.answer("getPageContent", "\"{\\\"metadata\\\":{\\\"root\\\":\\\"Plan B\\\"},\\\"errorCode\\\":0}\"")
        // The answer above is a JSON string whose content is itself the JSON object with metadata
        // and errorCode 0.
        idle()
        // Polls the looper in 10 ms steps for up to 10 seconds until the metadata becomes root
        // Plan B. If it never does, the assertion below fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (manager.currentChartInfo?.metadata != mapOf("root" to "Plan B") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        assertEquals(mapOf("root" to "Plan B"), manager.currentChartInfo?.metadata)
        // Once the edit is applied, the page type is chart content.
        assertEquals(ChartPageType.TYPE_CHART_CONTENT, manager.getPageTypeLive().value)
    }
}
