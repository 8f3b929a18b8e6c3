/*
 * Drives the stylization screens end to end under Robolectric against the local test cloud. Each
 * test opens StylizationActivity with page data made from an image info, takes the panel as the
 * latest shown dialog, taps its views, and then waits on the main looper for the generation
 * manager to report a status, a task count or a thumbnail count. The tests read state from the
 * manager returned by StylizationGenerateManager.acquire(), and tearDown releases it. Because of
 * this, a result made by generateOnce before the activity opens is what the result page shows. The
 * tests cover template loading and the generate request body, the preview handoff and the position
 * it returns, the hosted card while a task runs in the background, and tag insertion into the
 * typed text.
 */
package com.oplus.aipaint.stylization

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.oplus.aipaint.base.account.AccountHelper
import com.oplus.aipaint.base.account.LoginResultCallback
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.preview.ImagePreviewActivity
import com.oplus.aipaint.base.preview.PreviewData
import com.oplus.aipaint.base.view.ImagePreviewView
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.base.repository.imagecache.entity.EditImageDataSource
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.stylization.StylizationTestKit.imageInfo
import com.oplus.aipaint.stylization.StylizationTestKit.offMain
import com.oplus.aipaint.stylization.StylizationTestKit.waitUntil
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.garberex.appcompat.viewpager.COUIViewPager2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StylizationPanelTest {

    /**
     * app() also stores the application in AppContextHolder and clears the file provider roots.
     * JUnit builds a new instance for each test, so this runs before every test body.
     */
    private val app = StylizationTestKit.app()

    @After
    fun tearDown() {
        // Runs before the looper is idled, so that anything the release posts to the main thread
        // is run by the idle below.
        StylizationGenerateManager.release()
        // The card host takes the card's end on the main looper, so the next test starts without a card.
        shadowOf(Looper.getMainLooper()).idle()
        // The next test's taps come after the 500 ms in which CommonUtils.isDuplicateClick drops one.
        Thread.sleep(500)
    }

    /**
     * Both pages show their controls in a dialog. Taking the latest one means a call made after
     * the page changes finds the new page's views.
     */
    private fun panel(): Dialog = ShadowDialog.getLatestDialog()

    /** Opens the panel on the result page, as a caller does with showGeneratePage. */
    private fun openResultPage(info: ImageInfo) =
        Robolectric.buildActivity(StylizationActivity::class.java, Intent().putExtras(info.toPageData()).putExtra("showGeneratePage", true)).setup()

    /**
     * Returns the data of the last card SeedlingTool hosts, or null when no card is hosted. The
     * tests read its show_progress, progress_value, title, click_uri and action_path keys.
     */
    private fun card() = SeedlingTool.hostedCards().lastOrNull()?.data

    /** Runs one generation of template 1 for the picture to its end, as a caller's earlier run did. */
    private fun generateOnce(info: ImageInfo): StylizationGenerateManager {
        // The test server finishes the task after one poll, so the first result comes without a
        // long wait.
        TestCloud.server.setPollsToFinish(1)
        val manager = StylizationGenerateManager.acquire()
        manager.setImageInfo(info)
        // Uses template 1 with no typed text. The thumbnail from this run is what later tests
        // regenerate from or expect on the result page.
        manager.generateImage(StylizationTaskPrompt().apply { templateId = 1 })
        // Status changes are published on the main looper, which waitUntil keeps running while it
        // polls.
        waitUntil(what = "first result") { manager.getGenerateStatus().value == TaskGenerateStatus.SUCCESS }
        return manager
    }

    @Test
    fun templatePanelGeneratesAndResultPanelShowsTheResult() {
        TestCloud.server.setPollsToFinish(1)
        val dao = AppDatabaseHelper.getDatabase().stylizationTemplateDao()
        // Room refuses main-thread queries, so the seeding runs on a worker thread. The single
        // stale row, id 99 with an old version, lets the database's list be told apart from the
        // server's.
        offMain {
            dao.deleteAll()
            dao.insertAll(listOf(StylizationTemplateItem(99, "http://127.0.0.1:1/old.png", listOf(mapOf("en-US" to "Old"))).apply { version = "v-old" }))
        }
        val shown = mutableListOf<List<Int>>()
        // Records every emission of the templates LiveData as its list of ids. observeForever
        // needs no lifecycle owner, so recording goes on for the whole test.
        StylizationGenerateManager.acquire().getTemplatesLive().observeForever(Observer { list -> shown += list.map { it.templateId } })

        val info = imageInfo().apply { editOriginInfo = EditImageDataSource(sceneName = "gallery") }
        // Without the showGeneratePage extra, the activity opens on the template page, and the
        // next line checks for that page's fragment.
        val controller = Robolectric.buildActivity(StylizationActivity::class.java, Intent().putExtras(info.toPageData())).setup()
        val activity = controller.get()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("StylizationTemplateFragment"))

        // The database rows come first, then the server's list, which replaces them.
        waitUntil(what = "server templates") { shown.size >= 2 }
        assertEquals(listOf(99), shown[0])
        assertTrue(shown[1].isNotEmpty() && 99 !in shown[1])
        // The server's list is also expected in the database, in the same order, with the stale
        // row gone.
        assertEquals(shown[1], offMain { dao.getAll() }.map { it.templateId })
        val templateRv = panel().findViewById<RecyclerView>(R.id.templateRv)
        // The strip fills on the main looper after the list arrives, so its count is polled rather
        // than read once.
        waitUntil(what = "template strip") { templateRv.adapter?.itemCount == shown[1].size }

        // The prompt is cut at 300 characters; a blank prompt with no template is refused.
        val promptEt = panel().findViewById<EditText>(R.id.templatePromptEt)
        promptEt.setText("x".repeat(305))
        assertEquals(300, promptEt.text.length)
        val generateBtn = panel().findViewById<View>(R.id.generateBtn)
        // Three spaces count as blank. With no template chosen, the click must leave the status at
        // null, its value before any generation.
        promptEt.setText("   ")
        generateBtn.performClick()
        assertEquals(null, StylizationGenerateManager.acquire().getGenerateStatus().value)

        // Logs in before the generation this test expects to run; both callbacks are ignored.
        AccountHelper.login(activity, object : LoginResultCallback {
            override fun onSuccess() {}
            override fun onFailure(errorCode: Int) {}
        })
        // Cleared so that the request is made for the chosen template alone.
        panel().findViewById<EditText>(R.id.templatePromptEt).setText("")
        // A RecyclerView lays out no children until it is measured and laid out. Without this 1000
        // by 300 box, findViewHolderForAdapterPosition below would return null and the !! would
        // throw.
        templateRv.measure(0, 0)
        templateRv.layout(0, 0, 1000, 300)
        // Position 1 selects the second template, whose id is shown[1][1] and is looked for in the
        // request body below.
        templateRv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        generateBtn.performClick()
        val manager = StylizationGenerateManager.acquire()
        // The click moves the activity to the result fragment before the result itself arrives.
        waitUntil(what = "result page") {
            activity.supportFragmentManager.findFragmentByTag("StylizationGenerateFragment") != null
        }
        waitUntil(what = "result") { manager.getGenerateStatus().value == TaskGenerateStatus.SUCCESS }
        // The last body sent to the reimage path. It is also passed as the assertion message, so a
        // failure prints the whole request.
        val request = TestCloud.server.lastRequest("/aipaint/v1/reimage")!!.bodyText()
        assertTrue(request, request.contains("\"template_id\":${shown[1][1]}"))

        // The result panel lists the result's thumbnail and regenerates with a typed prompt.
        val resultPanel = panel()
        val thumbnails = resultPanel.findViewById<RecyclerView>(R.id.thumbnailRv)
        waitUntil(what = "thumbnails") { thumbnails.adapter?.itemCount == 1 }
        resultPanel.findViewById<EditText>(R.id.editInput).setText("brighter colours")
        // A tap within 500 ms of the last accepted one is dropped (CommonUtils.isDuplicateClick).
        Thread.sleep(500)
        resultPanel.findViewById<View>(R.id.generateBtn).performClick()
        // A second entry in the task list marks that the regeneration was created as a new task.
        waitUntil(what = "second result") { manager.getTaskListLive().value?.size == 2 }
        val again = TestCloud.server.lastRequest("/aipaint/v1/reimage")!!.bodyText()
        // The typed text travels as the prompt field of the JSON body.
        assertTrue(again, again.contains("\"prompt\":\"brighter colours\""))
        waitUntil(what = "two thumbnails") { thumbnails.adapter?.itemCount == 2 }
    }

    @Test
    fun tappingTheResultPictureOpensThePreviewWhosePageIsSelectedOnReturn() {
        val info = imageInfo().apply { editOriginInfo = EditImageDataSource(sceneName = "gallery") }
        // Two results exist before the page opens: the second is made from the first thumbnail
        // with template 2. getThumbnails then holds two entries, and the newer one is at index 1.
        val manager = generateOnce(info)
        manager.generateImageByTaskImage(StylizationTaskPrompt().apply { templateId = 2 }, manager.getThumbnails()[0])
        waitUntil(what = "second result") { manager.getGenerateStatus().value == TaskGenerateStatus.SUCCESS && manager.getThumbnails().size == 2 }
        val activity = openResultPage(info).get()

        val image = panel().findViewById<ImagePreviewView>(R.id.image)
        // The pager keeps its pages in an inner RecyclerView at child 0, which is the only way
        // here to reach page 1's view holder.
        val pages = image.findViewById<COUIViewPager2>(com.oplus.aipaint.base.R.id.viewPager).getChildAt(0) as RecyclerView
        // The newest result is shown; a tap on it counts once it has loaded.
        assertEquals(1, image.getCurrentSelectPos())
        val picture = { pages.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(com.oplus.aipaint.base.R.id.image) }
        // The click is repeated on every poll, and the loop ends once the activity has started
        // something for a result. peek leaves that intent in place for the line below.
        waitUntil(what = "preview screen") {
            picture()?.performClick()
            shadowOf(activity).peekNextStartedActivityForResult() != null
        }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ImagePreviewActivity::class.java.name, started.intent.component!!.className)
        // The preview receives every thumbnail's preview URL, the selected index 1 and the
        // original picture's URI under the extra_data key.
        val data = started.intent.getParcelableExtra("extra_data", PreviewData::class.java)!!
        assertEquals(manager.getThumbnails().map { it.imagePreviewUrl }, data.imageUrls)
        assertEquals(1, data.position)
        assertEquals(info.localOriginUri, data.originUri)

        // The preview is paged to the first picture and closed with back; the result page follows it.
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, started.intent).setup().get()
        preview.findViewById<COUIViewPager2>(com.oplus.aipaint.base.R.id.viewPager).r(0, false)
        preview.onBackPressedDispatcher.onBackPressed()
        // Robolectric does not route the result back on its own, so the preview's result code and
        // intent are handed to the result page here.
        shadowOf(activity).receiveResult(started.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        assertEquals(0, image.getCurrentSelectPos())
        assertEquals(manager.getThumbnails()[0], image.getCurrentThumbnail())
    }

    @Test
    fun leavingWhileGeneratingShowsProgressOnTheCardWhichLeadsBackToTheResult() {
        // A very high poll count keeps the task unfinished while the test watches the card's
        // progress. It is lowered to 1 further down to let the task end.
        TestCloud.server.setPollsToFinish(1000)
        val info = imageInfo().apply { editOriginInfo = EditImageDataSource(sceneName = "gallery") }
        val controller = openResultPage(info)
        AccountHelper.login(controller.get(), object : LoginResultCallback {
            override fun onSuccess() {}
            override fun onFailure(errorCode: Int) {}
        })
        panel().findViewById<EditText>(R.id.editInput).setText("ink wash")
        panel().findViewById<View>(R.id.generateBtn).performClick()
        val manager = StylizationGenerateManager.acquire()
        // Waits for a task to exist, so that stopping the activity happens while a generation is
        // under way.
        waitUntil(what = "task created") { manager.getCurrentTaskLive().value != null }

        // Home: the task goes on and the card follows its progress.
        controller.pause().stop()
        assertTrue(manager.isRunningBackground())
        waitUntil(what = "card") { card()?.optBoolean("show_progress") == true }
        val first = card()!!.getInt("progress_value")
        // Progress must climb above the first value read, which shows the card is refreshed rather
        // than set once.
        waitUntil(what = "card progress") { card()!!.getInt("progress_value") > first }
        TestCloud.server.setPollsToFinish(1)
        waitUntil(what = "result") { manager.getGenerateStatus().value == TaskGenerateStatus.SUCCESS }
        val done = app.getString(com.oplus.aipaint.base.R.string.task_success)
        // The card's title switches to the task_success string once the result is in.
        waitUntil(what = "card success") { card()!!.getString("title") == done }
        // Destroyed so that the card tap below has to open a new activity.
        controller.destroy()

        // A tap on the card opens the result page again, with the finished picture.
        val provider = Uri.parse("content://" + card()!!.getString("click_uri"))
        app.contentResolver.call(provider, "onCardClick", null, Bundle().apply { putString("action", card()!!.getString("action_path")) })
        waitUntil(what = "card click") { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("action.oplus.aipaint.stylization", opened.action)
        // The intent the provider started is used as-is to build the new activity.
        val activity = Robolectric.buildActivity(StylizationActivity::class.java, opened).setup().get()
        waitUntil(what = "result page") { activity.supportFragmentManager.findFragmentByTag("StylizationGenerateFragment") != null }
        val image = panel().findViewById<ImagePreviewView>(R.id.image)
        waitUntil(what = "picture") { image.getCurrentThumbnail() != null }
        assertEquals(manager.getThumbnails().single(), image.getCurrentThumbnail())
        // Back in front, the card no longer shows the task.
        val name = app.getString(com.oplus.aipaint.base.R.string.home_style_func_v2)
        // Once the result page is in front again, the card's title returns to the
        // home_style_func_v2 string.
        waitUntil(what = "card back to normal") { card()?.getString("title") == name }
        assertEquals(false, card()!!.getBoolean("show_progress"))
    }

    @Test
    fun aTagTappedInsideTheTextIsSetOffByCommas() {
        val info = imageInfo().apply { editOriginInfo = EditImageDataSource(sceneName = "gallery") }
        // Chips fill in after the result page opens, so they are waited for before one is tapped.
        generateOnce(info)
        openResultPage(info)

        val input = panel().findViewById<EditText>(R.id.editInput)
        val chips = panel().findViewById<ViewGroup>(R.id.tagChipGroup)
        waitUntil(what = "tags") { chips.childCount > 0 }
        val tag = (chips.getChildAt(0) as TextView).text.toString()
        input.setText("cat")
        // The caret sits after "c". The tag goes in at the caret with a comma on each side: a tag
        // "soft" would give "c,soft,at".
        input.setSelection(1)
        chips.getChildAt(0).performClick()
        assertEquals("c,$tag,at", input.text.toString())
    }
}
