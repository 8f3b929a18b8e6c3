package com.oplus.aipaint.stylization

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.oplus.aipaint.base.account.AccountHelper
import com.oplus.aipaint.base.account.LoginResultCallback
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.base.repository.imagecache.entity.EditImageDataSource
import com.oplus.aipaint.stylization.StylizationTestKit.imageInfo
import com.oplus.aipaint.stylization.StylizationTestKit.offMain
import com.oplus.aipaint.stylization.StylizationTestKit.waitUntil
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StylizationPanelTest {

    private val app = StylizationTestKit.app()

    @After
    fun tearDown() {
        StylizationGenerateManager.release()
    }

    private fun panel(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun templatePanelGeneratesAndResultPanelShowsTheResult() {
        TestCloud.server.setPollsToFinish(1)
        val dao = AppDatabaseHelper.getDatabase().stylizationTemplateDao()
        offMain {
            dao.deleteAll()
            dao.insertAll(listOf(StylizationTemplateItem(99, "http://127.0.0.1:1/old.png", listOf(mapOf("en-US" to "Old"))).apply { version = "v-old" }))
        }
        val shown = mutableListOf<List<Int>>()
        StylizationGenerateManager.acquire().getTemplatesLive().observeForever(Observer { list -> shown += list.map { it.templateId } })

        val info = imageInfo().apply { editOriginInfo = EditImageDataSource(sceneName = "gallery") }
        val controller = Robolectric.buildActivity(StylizationActivity::class.java, Intent().putExtras(info.toPageData())).setup()
        val activity = controller.get()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("StylizationTemplateFragment"))

        // The database rows come first, then the server's list, which replaces them.
        waitUntil(what = "server templates") { shown.size >= 2 }
        assertEquals(listOf(99), shown[0])
        assertTrue(shown[1].isNotEmpty() && 99 !in shown[1])
        assertEquals(shown[1], offMain { dao.getAll() }.map { it.templateId })
        val templateRv = panel().findViewById<RecyclerView>(R.id.templateRv)
        waitUntil(what = "template strip") { templateRv.adapter?.itemCount == shown[1].size }

        // The prompt is cut at 300 characters; a blank prompt with no template is refused.
        val promptEt = panel().findViewById<EditText>(R.id.templatePromptEt)
        promptEt.setText("x".repeat(305))
        assertEquals(300, promptEt.text.length)
        val generateBtn = panel().findViewById<View>(R.id.generateBtn)
        promptEt.setText("   ")
        generateBtn.performClick()
        assertEquals(null, StylizationGenerateManager.acquire().getGenerateStatus().value)

        AccountHelper.login(activity, object : LoginResultCallback {
            override fun onSuccess() {}
            override fun onFailure(errorCode: Int) {}
        })
        panel().findViewById<EditText>(R.id.templatePromptEt).setText("")
        templateRv.measure(0, 0)
        templateRv.layout(0, 0, 1000, 300)
        templateRv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        generateBtn.performClick()
        val manager = StylizationGenerateManager.acquire()
        waitUntil(what = "result page") {
            activity.supportFragmentManager.findFragmentByTag("StylizationGenerateFragment") != null
        }
        waitUntil(what = "result") { manager.getGenerateStatus().value == TaskGenerateStatus.SUCCESS }
        val request = TestCloud.server.lastRequest("/aipaint/v1/reimage")!!.bodyText()
        assertTrue(request, request.contains("\"template_id\":${shown[1][1]}"))

        // The result panel lists the result's thumbnail and regenerates with a typed prompt.
        val resultPanel = panel()
        val thumbnails = resultPanel.findViewById<RecyclerView>(R.id.thumbnailRv)
        waitUntil(what = "thumbnails") { thumbnails.adapter?.itemCount == 1 }
        resultPanel.findViewById<EditText>(R.id.editInput).setText("brighter colours")
        resultPanel.findViewById<View>(R.id.generateBtn).performClick()
        waitUntil(what = "second result") { manager.getTaskListLive().value?.size == 2 }
        val again = TestCloud.server.lastRequest("/aipaint/v1/reimage")!!.bodyText()
        assertTrue(again, again.contains("\"prompt\":\"brighter colours\""))
        waitUntil(what = "two thumbnails") { thumbnails.adapter?.itemCount == 2 }
    }
}
