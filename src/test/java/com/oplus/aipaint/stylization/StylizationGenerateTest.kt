/*
 * Drives StylizationGenerateManager against the shared TestCloud server in three tests. The first
 * is a template run that uploads the image, creates a reimage task and polls it to SUCCESS, then
 * regenerates from the shown thumbnail. The second is a 429 on task creation that shows the
 * monthly limit message. The third cancels a task while it is polling. setUp clears recorded
 * requests and injected failures and finishes tasks after one poll. tearDown releases the manager
 * each test acquired.
 */
package com.oplus.aipaint.stylization

import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.stylization.StylizationTestKit.imageInfo
import com.oplus.aipaint.stylization.StylizationTestKit.waitUntil
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StylizationGenerateTest {

    private val server = TestCloud.server

    @Before
    fun setUp() {
        StylizationTestKit.app()
        server.clearRequests()
        server.clearFailures()
        server.setPollsToFinish(1)
    }

    @After
    fun tearDown() {
        StylizationGenerateManager.release()
    }

    @Test
    fun templateRunUploadsPollsAndRegeneratesFromTheResult() {
        val manager = StylizationGenerateManager.acquire()
        manager.setImageInfo(imageInfo())
        manager.generateImage(StylizationTaskPrompt().apply { templateId = 2 })
        // Expected as RUNNING right after generateImage returns, before any server reply is
        // awaited.
        assertEquals(TaskGenerateStatus.RUNNING, manager.getGenerateStatus().value)
        waitUntil(what = "first result") { manager.getGenerateStatus().value == TaskGenerateStatus.SUCCESS }

        val first = manager.getSelectedTaskLive().value!!
        assertTrue(first.isReady())
        assertEquals(1, manager.getThumbnails().size)
        assertEquals(2, first.prompt?.templateId)
        // The body doubles as the assertion message, so a failure prints it.
        val create = server.lastRequest("/aipaint/v1/reimage")!!.bodyText()
        assertTrue(create, create.contains("\"template_id\":2"))
        assertTrue(server.requests.any { it.toString() == "POST /aipaint/v1/uploads" })

        // Regenerate from the shown result with a prompt: its object key is sent, nothing is uploaded.
        server.clearRequests()
        val thumbnail = manager.getThumbnails()[0]
        manager.generateImageByTaskImage(StylizationTaskPrompt().apply { prompt = "warmer light" }, thumbnail)
        waitUntil(what = "second result") {
            // Status alone could still match the first run's SUCCESS, so the task list reaching
            // two entries marks the second result.
            manager.getGenerateStatus().value == TaskGenerateStatus.SUCCESS && manager.getTaskListLive().value?.size == 2
        }
        val regenerate = server.lastRequest("/aipaint/v1/reimage")!!.bodyText()
        assertTrue(regenerate, regenerate.contains("\"object_key\":\"${thumbnail.objectKey}\""))
        assertTrue(regenerate, regenerate.contains("\"prompt\":\"warmer light\""))
        // Requests were cleared before regenerating, so no upload here means the regeneration sent
        // the object key only.
        assertTrue(server.requests.none { it.toString() == "POST /aipaint/v1/uploads" })
        assertEquals(2, manager.getThumbnails().size)
    }

    @Test
    fun monthlyLimitShowsItsMessage() {
        // The create call fails with status 429 and the value 20, and the shown message is
        // expected to carry that 20.
        server.failWith("/aipaint/v1/reimage", 429, 20)
        val manager = StylizationGenerateManager.acquire()
        manager.setImageInfo(imageInfo())
        manager.generateImage(StylizationTaskPrompt().apply { prompt = "a comic" })
        waitUntil(what = "error message") { manager.getErrorMessageEvent().value != null }
        val expected = StylizationTestKit.app().getString(com.oplus.aipaint.base.R.string.current_month_image_use_end_v1, "20")
        assertEquals(expected, manager.getErrorMessageEvent().value)
        waitUntil(what = "fault") { manager.getGenerateStatus().value == TaskGenerateStatus.FAULT }
        // A failed create leaves no task in the list.
        assertTrue(manager.getTaskListLive().value.isNullOrEmpty())
    }

    @Test
    fun cancelStopsTheRunningTask() {
        // Fifty polls before finishing keep the task running long enough to cancel it.
        server.setPollsToFinish(50)
        val manager = StylizationGenerateManager.acquire()
        manager.setImageInfo(imageInfo())
        manager.generateImage(StylizationTaskPrompt().apply { templateId = 1 })
        waitUntil(what = "task created") { manager.getCurrentTaskLive().value != null }
        val taskId = manager.getCurrentTaskLive().value!!.id
        manager.cancelGenerateTask()
        // The cancel path carries the id of the task that was current when cancel was called.
        waitUntil(what = "cancel request") { server.lastRequest("/reimage/$taskId/cancel") != null }
        assertEquals(TaskGenerateStatus.STOP, manager.getGenerateStatus().value)
        assertTrue(manager.getTaskListLive().value.isNullOrEmpty())
    }
}
