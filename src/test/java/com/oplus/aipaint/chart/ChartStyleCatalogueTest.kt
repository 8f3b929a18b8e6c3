/*
 * Checks that ChartStyleManager.updateChartStyleFromServer fetches the style catalogue for the
 * stored version and stores its themes and templates, with SVG previews written to files. It also
 * checks that lookups by subcategory and by locale read them back, and that a second update at the
 * now-stored version leaves the 14 theme rows in place. update runs the suspend call on the IO
 * dispatcher, and waitUntil keeps idling the main looper until the call reports that it is done.
 */
package com.oplus.aipaint.chart

import android.os.Looper
import app.prefs.ChartPrefs
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.chart.repository.ChartStyleManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.PackageUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChartStyleCatalogueTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = TestCloud.server

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        // Clearing the requests lets single{} below see only this test's catalogue call.
        server.clearRequests()
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Twenty seconds of real time are allowed. When they run out, check throws
        // IllegalStateException with the named step.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            // Idling runs main-thread posts, and the short sleep gives the background work real
            // time to advance.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun update() {
        var done = false
        // Runs off the test thread, so waitUntil can keep idling the main looper while the update
        // is in progress.
        CoroutineScope(Dispatchers.IO).launch { ChartStyleManager.updateChartStyleFromServer(); done = true }
        waitUntil("update") { done }
    }

    @Test
    fun newVersionIsStoredWithItsSvgPreviewsAndServedBySubcategoryAndLocale() {
        ChartPrefs.appVersionCode = PackageUtils.getVersionCode()
        // The stored style version "1" differs from the server's "7", so the update must fetch the
        // catalogue.
        ChartPrefs.chartStyleVersion = "1"
        server.setStyleVersion("7")
        update()
        // Only the catalogue request counts: SVG downloads of an earlier chart run may still be landing.
        assertEquals("GET /aipaint/v1/chart_themes?version=1", server.requests.single { "chart_themes" in it.toString() }.toString())

        // The stored rows are read through the DAO with runBlocking.
        val themeDao = AppDatabaseHelper.instance.getChartThemeDao()
        waitUntil("themes stored and svg paths written") {
            // Waits until all 14 rows are stored and the timeline row has its SVG path filled in,
            // since the path can land after the row.
            runBlocking { themeDao.getAll() }.let { rows -> rows.size == 14 && rows.first { it.themeSubcategory == "timeline" }.previewSvgFilePath!!.isNotEmpty() }
        }
        // The server's version is stored once the update has been written.
        assertEquals("7", ChartPrefs.chartStyleVersion)
        assertEquals(14, runBlocking { AppDatabaseHelper.instance.getChartTemplateDao().getAll() }.size)
        // Each preview is saved in filesDir under its subcategory name.
        val svg = File(app.filesDir, "timeline.svg")
        assertTrue(svg.readText().contains("<svg"))

        val timeline = runBlocking { ChartStyleManager.getChartTheme("timeline") }!!
        assertEquals(svg.absolutePath, timeline.previewSvgFilePath)
        // darkColors[0] is the first dark palette of the timeline theme.
        assertEquals(listOf("#7FA9FF", "#FFB27F", "#72DDA0"), timeline.darkColors[0].colors)
        assertTrue(runBlocking { ChartStyleManager.getChartTheme("mind_map") }!!.enableHandColor)
        assertEquals("bar_chart", runBlocking { ChartStyleManager.getChartTemplate("bar_chart") }!!.templateSubcategory)
        // Both English locales, en_US and en_GB, resolve to the same English name, while zh_CN
        // gives the Chinese one.
        assertEquals("Bar chart", ChartStyleManager.getChartTemplateName("bar_chart", "en_US"))
        assertEquals("Bar chart", ChartStyleManager.getChartTemplateName("bar_chart", "en_GB"))
        assertEquals("柱状图", ChartStyleManager.getChartTemplateName("bar_chart", "zh_CN"))
        // An unknown subcategory returns null, not a default theme.
        assertNull(runBlocking { ChartStyleManager.getChartTheme("no_such_chart") })

        // Same version again: nothing is rewritten, the stored rows stay.
        server.clearRequests()
        // The stored version is now "7", so this second request asks with version=7.
        update()
        // Only the catalogue request counts: SVG downloads of the first round may still be landing.
        assertEquals("GET /aipaint/v1/chart_themes?version=7", server.requests.single { "chart_themes" in it.toString() }.toString())
        // The row count stays at 14, so the second round added nothing.
        assertEquals(14, runBlocking { themeDao.getAll() }.size)
    }
}
