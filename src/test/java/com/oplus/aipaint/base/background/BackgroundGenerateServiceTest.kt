package com.oplus.aipaint.base.background

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundGenerateServiceTest {

    /** The chart/stylization managers are not in the build: the smallest manager over the base class. */
    class Manager : BaseGenerateManager(AIPaintScene.CHART) {
        private var generating = false
        override val deepLinkPath: String = "action.oplus.aipaint.chart"
        override fun isServiceRunning() = generating
        override fun canRunInBackground() = true

        fun generateInBackground(taskId: Int) {
            generating = true
            runInBackground(taskId)
            startService()
        }

        fun finishGeneration() {
            stopService()
            generating = false
            clearRunningState()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
    }

    @Test
    fun serviceRunsInForegroundWhileGeneratingInBackgroundAndStopsAfter() {
        val manager = Manager()
        manager.generateInBackground(taskId = 7)
        val started = shadowOf(app).nextStartedService
        assertEquals(BackgroundGenerateService::class.java.name, started.component!!.className)

        val service = Robolectric.buildService(BackgroundGenerateService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals("aipaint_notification_channel", notification.channelId)
        assertEquals(app.getString(R.string.task_loading), notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotificationChannel("aipaint_notification_channel")
        assertEquals(NotificationManager.IMPORTANCE_NONE, channel.importance)

        manager.finishGeneration()
        assertEquals(BackgroundGenerateService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
