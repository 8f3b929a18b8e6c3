/*
 * Checks that the super-power-save and zen settings watchers and the screen-off receiver end a
 * panel in progress. Setup starts without consent, so startAiPaintPanel opens
 * PrivacyPolicyActivity, which stays open as the panel. Each test then flips a setting or delivers
 * a screen-off intent and expects code -1 or forceStop on the callback, plus a finishing panel.
 * Teardown sets both settings back to 0 before the shared teardown.
 */
package com.oplus.aipaint.enter

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import app.prefs.AppSettings
import com.oplus.aipaint.AIPaintService
import com.oplus.aipaint.ScreenReceiver
import com.oplus.aipaint.open.IAiPaintPanelServiceInterface
import com.oplus.aipaint.statement.PrivacyPolicyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Screen-off and the zen / super-power-save watcher stop the running work (job 7). */
@RunWith(RobolectricTestRunner::class)
class StopWatchersTest {
    private lateinit var app: Application
    private lateinit var service: IAiPaintPanelServiceInterface
    private val callback = RecordingCallback()
    private lateinit var panel: PrivacyPolicyActivity

    @Before
    fun setUp() {
        // Without consent, the start below opens the privacy gate rather than a function page.
        app = EntryTestSupport.setUp(consentGiven = false)
        // binding creates the service, which starts the special-mode watcher
        val binder = Robolectric.buildService(AIPaintService::class.java).create().get().onBind(Intent())
        // The binder is used directly here, so calls reach the local stub without marshalling.
        service = IAiPaintPanelServiceInterface.Stub.asInterface(binder)
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(EntryTestSupport.sampleImage(app)))
        // Idling runs the posted start, so that nextStartedActivity then holds the gate's intent.
        shadowOf(Looper.getMainLooper()).idle()
        panel = EntryTestSupport.start(PrivacyPolicyActivity::class.java, shadowOf(app).nextStartedActivity).get()
    }

    @After
    fun tearDown() {
        Settings.System.putInt(app.contentResolver, "super_powersave_mode_state", 0)
        Settings.Secure.putInt(app.contentResolver, "op_breath_mode_status", 0)
        EntryTestSupport.tearDown()
    }

    @Test
    fun superPowerSaveTellsCallersAndClosesPanels() {
        Settings.System.putInt(app.contentResolver, "super_powersave_mode_state", 1)
        // notifyChange is sent explicitly for this setting's uri, so the observer watching it
        // runs.
        app.contentResolver.notifyChange(Settings.System.getUriFor("super_powersave_mode_state"), null)
        // The code -1 comes with an empty scene name.
        assertEquals("state  -1", callback.nextState())
        assertEquals("forceStop", callback.next())
        assertTrue(panel.isFinishing)
    }

    @Test
    fun zenModeTellsCallersAndClosesPanels() {
        Settings.Secure.putInt(app.contentResolver, "op_breath_mode_status", 1)
        app.contentResolver.notifyChange(Settings.Secure.getUriFor("op_breath_mode_status"), null)
        assertEquals("state  -1", callback.nextState())
        assertTrue(panel.isFinishing)
    }

    @Test
    fun screenOffStopsTheWorkAndTellsCallers() {
        // The receiver is created and called directly with a screen-off intent, without a system
        // broadcast.
        ScreenReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))
        assertEquals("forceStop", callback.next())
        assertTrue(panel.isFinishing)
        // the callbacks are gone afterwards
        AppSettings.shouldShowPrivacyPolicyAlert = false
        AppSettings.functionOpenStatus = false
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(null))
        // After the screen-off stop, a switched-off start, which would otherwise report 24,
        // reaches no callback.
        assertEquals(null, callback.nextState(500))
    }
}
