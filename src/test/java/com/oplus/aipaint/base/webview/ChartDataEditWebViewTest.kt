/*
 * Checks paste in the chart data edit web view. Choosing paste from its action menu stores the
 * first clipboard line in PasteTextBridge. It also runs script that reads that line through
 * AIPaintPasteBridge and inserts it with execCommand. The view comes from WebViewRenderManager for
 * CHART_DATA_EDIT and is placed in an activity. tearDown calls destroy2 and drains the main looper
 * after each test.
 */
package com.oplus.aipaint.base.webview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import webevent.EventChangeListener

@RunWith(RobolectricTestRunner::class)
class ChartDataEditWebViewTest {

    @After
    fun tearDown() {
        WebViewRenderManager.destroy2()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun pasteHandsTheClipboardLineToThePageThroughTheBridge() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.applicationContext = app
        val webView = WebViewRenderManager.getWebView(OutPutType.CHART_DATA_EDIT, EventChangeListener())!!
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(webView)
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(null, "  say \"hi\" \nsecond line"))

        // The page's own selection callback is replaced by the cut/copy/paste one.
        val mode = webView.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = true
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
            override fun onDestroyActionMode(mode: ActionMode?) {}
        })!!
        // Picks paste straight from the menu of the mode that replaced the callback passed in.
        mode.menu.performIdentifierAction(android.R.id.paste, 0)

        // Both pieces of script must appear in the last evaluated JavaScript: the read through the
        // bridge and the insertText command.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("AIPaintPasteBridge.getPendingPasteText()"))
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("execCommand('insertText'"))
        val bridge = shadowOf(webView).getJavascriptInterface("AIPaintPasteBridge") as PasteTextBridge
        // Only the first line is used, trimmed at both ends, with its inner quotes kept. "  say
        // \"hi\" \nsecond line" becomes say "hi".
        assertEquals("say \"hi\"", bridge.getPendingPasteText())
        // The pending text is handed out once, and a second read returns null.
        assertNull(bridge.getPendingPasteText())
    }
}
