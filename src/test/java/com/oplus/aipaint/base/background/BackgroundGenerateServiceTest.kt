/*
 * Follows a stylization generation into the background service and back out. Each test acquires
 * the shared StylizationGenerateManager and releases it at the end. The first test starts a
 * generation from an active screen, builds the service from the recorded intent, and checks the
 * foreground notification and its channel. It then cancels the task and sees the service stop. The
 * second test checks that a Generating state after a Failed one clears the manager's waiting flag.
 */
package com.oplus.aipaint.base.background

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundGenerateServiceTest {

    /**
     * A getter, so every access reads the current application, which Robolectric replaces for each
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
    }

    @Test
    fun serviceRunsInForegroundWhileGeneratingInBackgroundAndStopsAfter() {
        // The stylization screen (active) starts a generation.
        val manager = StylizationGenerateManager.acquire()
        manager.setActive(true)
        manager.generateImage(StylizationTaskPrompt().apply { prompt = "a cat in oil" })
        // Robolectric records started services instead of running them, so the service is built
        // from this intent on the next line.
        val started = shadowOf(app).nextStartedService
        assertEquals(BackgroundGenerateService::class.java.name, started.component!!.className)

        // Passes flags 0 and start id 1. The foreground notification is read only after
        // onStartCommand has run.
        val service = Robolectric.buildService(BackgroundGenerateService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        // The foreground notification uses id 1 and posts to the channel below.
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals("aipaint_notification_channel", notification.channelId)
        assertEquals(app.getString(R.string.task_loading), notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotificationChannel("aipaint_notification_channel")
        // The channel's importance must be IMPORTANCE_NONE.
        assertEquals(NotificationManager.IMPORTANCE_NONE, channel.importance)

        // The generation ends (here: cancelled) and the service is stopped.
        manager.cancelGenerateTask()
        // Cancelling the task is enough to stop the service.
        assertEquals(BackgroundGenerateService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        StylizationGenerateManager.release()
    }

    @Test
    fun retryAfterAForegroundFailureShowsTheNewGeneration() {
        // A task exists, so this generation cannot run in the background.
        val manager = StylizationGenerateManager.acquire()
        manager.getTaskListLive().value = listOf(StylizationTask("1", StylizationTask.STATUS_READY, 0, 100, null, limit = null))
        manager.dispatchStateChange(GenerateState.Failed(500, R.string.drawing_task_failed, 0))
        // After the failure, the manager is waiting to generate.
        assertTrue(manager.isWaitingToGenerate())

        // The user retries: the new progress is kept, not collapsed into the earlier failure.
        manager.dispatchStateChange(GenerateState.Generating(10))
        assertFalse(manager.isWaitingToGenerate())
        // Paired with acquire above, so the next test gets a fresh manager.
        StylizationGenerateManager.release()
    }
}
