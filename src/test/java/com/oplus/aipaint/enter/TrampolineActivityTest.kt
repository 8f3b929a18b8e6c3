/*
 * Starts AIPaintServiceActivity under Robolectric the way an outside caller would and checks where
 * it goes. With consent not yet given, a start hands over to PrivacyPolicyActivity and then
 * finishes. A stop intent sent through the same activity finishes the open panel and itself. The
 * close-enter local broadcast also finishes it. A missing scene is reported through the callback
 * binder. EntryTestSupport prepares the state before each test and cleans it up after.
 */
package com.oplus.aipaint.enter

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.aipaint.AIPaintServiceActivity
import com.oplus.aipaint.statement.PrivacyPolicyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Another app starts the trampoline AIPaintServiceActivity (job 5, and job 3's trampoline path). */
@RunWith(RobolectricTestRunner::class)
class TrampolineActivityTest {
    private lateinit var app: Application
    private val callback = RecordingCallback()

    @Before
    fun setUp() {
        app = EntryTestSupport.setUp(consentGiven = false)
    }

    @After
    fun tearDown() = EntryTestSupport.tearDown()

    /**
     * scene defaults to gallery; passing null leaves the sceneName extra out altogether, which the
     * missing-scene test relies on.
     */
    private fun trampolineIntent(start: Boolean, scene: String? = "gallery") =
        Intent(app, AIPaintServiceActivity::class.java).apply {
            putExtras(EntryTestSupport.panelBundle(EntryTestSupport.sampleImage(app)))
            putExtra("isStartPanel", start)
            scene?.let { putExtra("sceneName", it) }
            putExtra("callerPackage", EntryTestSupport.CALLER)
            putExtra("methodPaintCallBack", callback.asBinder())
        }

    @Test
    fun startOpensThePanelFlowAndStopClosesIt() {
        val controller = EntryTestSupport.start(AIPaintServiceActivity::class.java, trampolineIntent(true))
        val gate = shadowOf(app).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, gate.component?.className)
        val panel = EntryTestSupport.start(PrivacyPolicyActivity::class.java, gate).get()
        // Runs the main-looper work due within the next 300 ms before the finishing state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(controller.get().isFinishing)

        // the caller stops the panel through the same trampoline
        val stopper = EntryTestSupport.start(AIPaintServiceActivity::class.java, trampolineIntent(false)).get()
        // There is no idling between the stop intent and these checks, so the stop is expected to
        // take effect during the start itself.
        assertTrue(panel.isFinishing)
        assertTrue(stopper.isFinishing)
    }

    @Test
    fun closeEnterBroadcastFinishesTheTrampoline() {
        // A bare intent without extras keeps the activity open, so only the broadcast can finish
        // it.
        val activity = EntryTestSupport.start(AIPaintServiceActivity::class.java, Intent(app, AIPaintServiceActivity::class.java)).get()
        assertFalse(activity.isFinishing)
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.oplus.aipaint.CLOSE_ENTER_ACTION"))
        // LocalBroadcastManager delivers on the main looper, so the looper must be idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingSceneReportsMissingRequiredParameters() {
        val activity = EntryTestSupport.start(AIPaintServiceActivity::class.java, trampolineIntent(true, scene = null)).get()
        assertEquals("state  21", callback.nextState())
        assertTrue(activity.isFinishing)
    }
}
