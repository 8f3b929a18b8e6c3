/*
 * Checks stylization behaviour through the injected service, the router and the generation
 * manager, without driving any screen. The tests cover when a caller may launch directly, how a
 * failure on the fluid card restarts the activity on its picture, and how a picture's stored style
 * metadata brings back its task. Each test sets state on the manager from
 * StylizationGenerateManager.acquire(), and tearDown releases it after every test.
 */
package com.oplus.aipaint.stylization

import android.content.ComponentName
import app.service.inject.ServiceInjector
import app.trace.TraceState
import com.oplus.aipaint.base.repository.imagecache.entity.ImageMetaData
import com.oplus.aipaint.stylization.StylizationTestKit.imageInfo
import com.oplus.aipaint.stylization.StylizationTestKit.waitUntil
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StylizationServiceTest {

    private val app = StylizationTestKit.app()

    @Before
    fun setUp() {
        // Repeats the app() setup before each test, so AppContextHolder and the file provider
        // roots are set when the test body runs.
        StylizationTestKit.app()
    }

    @After
    fun tearDown() {
        StylizationGenerateManager.release()
    }

    @Test
    fun canLaunchDirectlyOnlyWhileAResultPageIsShown() {
        // With no image and no direct-launch state on the manager, a direct launch is allowed.
        val service = ServiceInjector.createService<IStylizationService>(IStylizationService::class.java)!!
        assertTrue(service.canLaunchDirectly())
        val manager = StylizationGenerateManager.acquire()
        manager.setImageInfo(imageInfo())
        // With an image set and direct-launch state on, direct launch is refused. Setting a FAULT
        // status allows it again.
        manager.setDirectLaunchStateOn()
        assertFalse(service.canLaunchDirectly())
        manager.getGenerateStatus().value = TaskGenerateStatus.FAULT
        assertTrue(service.canLaunchDirectly())
    }

    @Test
    fun failureOnTheFluidCardRelaunchesThePanelOnItsImage() {
        val info = imageInfo()
        StylizationGenerateManager.acquire().setImageInfo(info)
        // Expected to start StylizationActivity on the app context, carrying the image's origin
        // URI and two flags, and to post a toast.
        StylizationRouter.getInstance().getUi()!!.restartWhenGenerateFailure(app)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, StylizationActivity::class.java), started.component)
        assertTrue(started.getBooleanExtra("isFromFluidCard", false))
        assertTrue(started.getBooleanExtra("isGenerateFailure", false))
        assertEquals(info.localOriginUri.toString(), started.extras!!.get("localOriginUri").toString())
        // The toast only shows after the main looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(app.getString(com.oplus.aipaint.base.R.string.generating_fail_return), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editModeImageRestoresItsTask() {
        // The task stored inside the metadata carries its own templateId 0. The outer templateId 3
        // is what the restored task ends up with, as checked below.
        val task = """{"id":"reimage-7","status":4,"percentage_min":100,"percentage_max":100,
            "recommend_prompt":["soft"],"images":[{"image_url":"u","image_preview_url":"p","object_key":"o"}],
            "limit":50,"prompt":{"prompt":"ink wash","templateId":0}}"""
        val stylizationInfo = org.json.JSONObject().put("templateId", 3).put("objectKey", "k-3").put("task", task).toString()
        val info = imageInfo().apply {
            localMetaData = ImageMetaData(aiFunction = ImageMetaData.AI_FUNCTION_STYLE, stylizationInfo = stylizationInfo)
        }
        val manager = StylizationGenerateManager.acquire()
        manager.setImageInfo(info)
        // The test expects metadata with the style function and stylization info to count as
        // stylization info.
        assertTrue(manager.hasStylizationInfo())
        manager.parseImageMetaDataInEditModel(info)
        // The restore finishes asynchronously, and its end is seen as a SUCCESS status.
        waitUntil(what = "restored task") { manager.getGenerateStatus().value == TaskGenerateStatus.SUCCESS }

        val restored = manager.getTaskListLive().value!!.single()
        assertEquals(restored, manager.getSelectedTaskLive().value)
        assertEquals("reimage-7", restored.id)
        assertEquals(3, restored.prompt?.templateId)
        assertEquals("ink wash", restored.prompt?.prompt)
        // The result shown is the local image; regenerating from it reuses the stored object key.
        assertEquals("k-3", manager.getThumbnails().single().objectKey)
        // After the restore, the trace session id equals the outer template id, 3.
        assertEquals(3, TraceState.sessionId)
    }
}
