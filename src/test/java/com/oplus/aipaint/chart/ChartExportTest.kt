package com.oplus.aipaint.chart

import android.app.Activity
import android.content.ComponentName
import android.view.View
import android.widget.ListPopupWindow
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import app.bridge.ExportItem
import app.bridge.ExportStatus
import com.oplus.aipaint.base.forgetFileProviderRoots
import com.oplus.aipaint.chart.background.addAigcMark
import com.oplus.aipaint.chart.export.ExportHelper
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aiunit.core.AIUnitService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChartExportTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        forgetFileProviderRoots()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.oplus.aiunit", "com.oplus.aiunit.core.AIUnitService"),
            Robolectric.setupService(AIUnitService::class.java).onBind(null))
    }

    /** Shows the export menu for a subcategory, picks the last entry, and returns the file types listed. */
    private fun menuTypes(subcategory: String, picked: MutableList<ExportItem>): List<String> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = View(activity).also { activity.setContentView(it) }
        val popup = ExportHelper.createPopupWindow(activity, subcategory, "Q1/Sales", "export", false) { picked.add(it) }
        popup.u0(anchor)
        shadowOf(Looper.getMainLooper()).idle()
        val list = (popup.javaClass.getDeclaredField("window").apply { isAccessible = true }.get(popup) as ListPopupWindow).listView!!
        list.performItemClick(null, list.adapter.count - 1, 0)
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as ExportItem).filetype }
    }

    @Test
    fun menuFollowsChartTypeAndTheImageGetsTheAigcMark() {
        val picked = mutableListOf<ExportItem>()
        assertEquals(listOf("xlsx", "pptx", "jpg"), menuTypes("bar_chart", picked))
        assertEquals(listOf("xmind", "pdf", "jpg"), menuTypes("mind_map", picked))
        assertEquals(listOf("pptx", "pdf", "jpg"), menuTypes("timeline", picked))
        assertEquals(listOf("Q1Sales.jpg", "Q1Sales.jpg", "Q1Sales.jpg"), picked.map { "${it.filename}.${it.filetype}" })

        // The rendered image is copied to the export cache, then marked through the AI unit.
        val source = ExportHelper.getExportCacheFile("Q1/Sales", "jpg")
        source.outputStream().use {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
                .compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        val status = ExportStatus(4, "share", source, com.oplus.aipaint.base.utils.FileProviderUtils.convertFileToUri(source), "jpg")
        var marked: Boolean? = null
        addAigcMark(source, status) { marked = it }
        val end = System.currentTimeMillis() + 10_000
        while (marked == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(true, marked)
        assertTrue(status.isFinished)
        val out = File(app.filesDir, "image/aigc/Q1Sales.jpg.jpg")
        assertEquals("content://com.oplus.aipaint.fileprovider/aigc/Q1Sales.jpg.jpg", status.result.toString())
        val bitmap = out.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertTrue(Color.red(bitmap.getPixel(0, 59)) != 255 || Color.blue(bitmap.getPixel(0, 59)) != 255)
    }
}
