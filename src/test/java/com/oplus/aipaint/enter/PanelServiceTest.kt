/*
 * Drives AIPaintService through its AIDL interface the way another app would: each test builds the
 * service, wraps its binder in RemoteBinder so every call is marshalled through a Parcel, and
 * registers a RecordingCallback whose queued text lines are matched against expected status codes,
 * user events and force-stop calls. EntryTestSupport prepares the signed-in, consenting app state
 * before each test and clears it afterwards. While waiting, the main looper is run so that posted
 * work and started activities show up. Several tests register the callback again between starts,
 * because a failure code drops the registered callbacks.
 */
package com.oplus.aipaint.enter

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.garberex.appcompat.snackbar.COUISnackBar
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.oplus.aipaint.base.R as BaseR
import app.prefs.AppSettings
import com.heytap.nearx.tangramconfig.LocalConfigSource
import com.oplus.aipaint.AIPaintService
import com.oplus.aipaint.chart.ChartActivity
import com.oplus.aipaint.open.IAiPaintPanelServiceInterface
import com.oplus.aipaint.statement.PrivacyPolicyActivity
import com.oplus.aipaint.stylization.StylizationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Another app binds AIPaintService and talks to it through the AIDL interface (jobs 1-4). */
@RunWith(RobolectricTestRunner::class)
class PanelServiceTest {
    private lateinit var app: Application
    private lateinit var service: IAiPaintPanelServiceInterface

    @Before
    fun setUp() {
        app = EntryTestSupport.setUp()
        // The binder comes straight from the created service's onBind with an empty Intent, not
        // through a system bind.
        val binder = Robolectric.buildService(AIPaintService::class.java).create().get().onBind(Intent())
        // RemoteBinder's queryLocalInterface returns null, so asInterface hands back a proxy and
        // each call goes through transact and onTransact; with the bare binder, asInterface would
        // return the local stub and skip marshalling.
        service = IAiPaintPanelServiceInterface.Stub.asInterface(RemoteBinder(binder))
    }

    @After
    fun tearDown() = EntryTestSupport.tearDown()

    @Test
    fun supportAnswersFromCloudDisableConfigAndSecrecy() {
        // The region is set to CN, the same value the config rows below carry as their first
        // element.
        System.setProperty("persist.sys.oplus.region", "CN")
        val callback = RecordingCallback()
        service.registerCallback(callback)
        assertTrue(service.isPaintPanelSupport("gallery"))
        // With no disable config present, the status is 0 and the panel is supported.
        assertEquals(0, service.getDisableStatus("gallery"))

        // the cloud turns the chart (1) off: the reload a query starts tells the callers, and the
        // next queries answer from it
        LocalConfigSource.put(EntryTestSupport.DISABLE_CONFIG, """[["CN", "1", 1]]""")
        // The returned value is ignored; this call only starts the reload, whose result the
        // callback reports.
        service.getDisableStatus("gallery")
        // The double space is the empty scene name the event carries, and the trailing number is
        // the disableStatus int from its bundle; next skips any other events before it.
        assertNotNull(callback.next { it == "event  eventDisableStatus_v1 1" })
        // Status 1 turns off only the chart, so the panel as a whole is still supported.
        assertTrue(service.isPaintPanelSupport("gallery"))
        assertEquals(1, service.getDisableStatus("gallery"))

        // status 3 turns everything off
        LocalConfigSource.put(EntryTestSupport.DISABLE_CONFIG, """[["CN", "3", 1]]""")
        service.getDisableStatus("gallery")
        assertNotNull(callback.next { it == "event  eventDisableStatus_v1 3" })
        assertFalse(service.isPaintPanelSupport("gallery"))
        assertEquals(3, service.getDisableStatus("gallery"))

        // secrecy state (the device does not offer the feature) wins over the config
        LocalConfigSource.remove(EntryTestSupport.DISABLE_CONFIG)
        // The stored copy in AppSettings is cleared as well, so neither config source still holds
        // the old rows.
        AppSettings.functionDisableConfig = ""
        System.setProperty("com.oplus.aipaint.function_switch", "false")
        assertFalse(service.isPaintPanelSupport("gallery"))
        // With no config left, the disabled feature switch alone makes the status read 3.
        assertEquals(3, service.getDisableStatus("gallery"))
    }

    @Test
    fun registeredCallbackGetsStatusCodesUntilUnregistered() {
        val callback = RecordingCallback()
        // the function is switched off in settings: the caller hears AI_PAINT_SWITCH_OFF (24)
        AppSettings.functionOpenStatus = false
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(null))
        // 24 arrives through the plain state call because the bundle has no request id.
        assertEquals("state gallery 24", callback.nextState())
        // a failure code resets the callbacks, so the caller registers again; with a request id
        // the code comes through the Ex call
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(null, requestId = "r1"))
        assertEquals("stateEx r1 gallery 24", callback.nextState())

        service.registerCallback(callback)
        service.unRegisterCallback(callback)
        // Once the callback is unregistered, the same refused start must produce no state call
        // within 500 ms.
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(null))
        assertNull(callback.nextState(500))
    }

    @Test
    fun switchedOffFunctionShowsSnackBarLeadingToSettings() {
        AppSettings.functionOpenStatus = false
        val callback = RecordingCallback()
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(null))
        assertEquals("state gallery 24", callback.nextState())

        val windowManager = app.getSystemService(WindowManager::class.java)
        // The snack bar belongs to no activity, so it is searched for among every view added to
        // the window manager, with each one flattened together with its descendants.
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.flatMap { it.descendants() }
        // single asserts that exactly one snack bar was shown.
        val bar = overlay.filterIsInstance<COUISnackBar>().single()
        assertTrue(bar.isShown)
        val texts = bar.descendants().filterIsInstance<TextView>()
        assertTrue(texts.any { it.text == app.getString(BaseR.string.toast_function_close_tips) })
        // The settings action is found by its text and clicked; the started activity is checked by
        // class name.
        texts.single { it.text == app.getString(BaseR.string.toast_function_close_settings) }.performClick()
        assertEquals("com.oplus.aipaint.settings.SettingActivity", shadowOf(app).nextStartedActivity.component?.className)
    }

    /**
     * Depth-first list: the view itself first, then each child's subtree in child order; a view
     * that is not a ViewGroup yields only itself.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())

    @Test
    fun startWithConsentSignInAndGuideOpensThePanelAndReportsSuccess() {
        val callback = RecordingCallback()
        service.registerCallback(callback)
        val image = EntryTestSupport.sampleImage(app)
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(image, function = 2, requestId = "r2"))
        // With a request id the success code 0 comes through stateEx, and function 2 opens the
        // stylization page.
        assertEquals("stateEx r2 gallery 0", callback.nextState())
        // nextStartedActivity consumes the intent it returns, so the later check sees only the
        // chart start.
        assertEquals(StylizationActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(image, function = 1, requestId = "r3"))
        assertEquals("stateEx r3 gallery 0", callback.nextState())
        assertEquals(ChartActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun imageOutsideTheFunctionsAspectRangeIsRefused() {
        val callback = RecordingCallback()
        val wide = EntryTestSupport.sampleImage(app, width = 900, height = 300)
        // 3:1 is beyond the stylization range (0.338-2.95) but inside the chart range (0.2-5)
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(wide, function = 2))
        // 900 / 300 gives 3.0, above the 2.95 limit, so the refusal code 25 comes; that failure
        // drops the callback, which is why it is registered again.
        assertEquals("state gallery 25", callback.nextState())
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(wide, function = 1))
        // The same image passes for the chart, since 3.0 lies below 5.
        assertEquals("state gallery 0", callback.nextState())
    }

    @Test
    fun startWithConsentPendingOpensPrivacyGateAndItsAnswerDecides() {
        AppSettings.shouldShowPrivacyPolicyAlert = true
        val callback = RecordingCallback()
        service.registerCallback(callback)
        val bundle = EntryTestSupport.panelBundle(EntryTestSupport.sampleImage(app), function = 2)
        service.startAiPaintPanel("gallery", bundle)
        // The gate is started from posted work, so the test runs the looper until an intent
        // appears.
        val gate = awaitStartedActivity()
        assertEquals(PrivacyPolicyActivity::class.java.name, gate.component?.className)
        // The requested function number reaches the gate as the whichFunc extra.
        assertEquals(2, gate.getIntExtra("whichFunc", 0))
        assertNotNull(gate.extras?.getBinder("binder"))
        // the user leaves the first-run statement: not agreed (22)
        val first = EntryTestSupport.start(PrivacyPolicyActivity::class.java, gate)
        // The statement is shown in a dialog, and its exit button is clicked there.
        clickInLatestDialog(com.support.appcompat.R.id.statement_exit)
        assertEquals("state gallery 22", callback.nextState())
        // Leaving without agreeing keeps the consent prompt pending for the next start.
        assertTrue(AppSettings.shouldShowPrivacyPolicyAlert)
        assertTrue(first.get().isFinishing)
        // The first gate is destroyed so that the second start meets a fresh one.
        first.destroy()

        // asked again, the user agrees: consent is stored and the panel opens (0)
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", bundle)
        // A new gate is started from the second intent; the agree button belongs to its dialog.
        EntryTestSupport.start(PrivacyPolicyActivity::class.java, awaitStartedActivity())
        clickInLatestDialog(com.support.appcompat.R.id.statement_agree)
        assertEquals("state gallery 0", callback.nextState())
        assertFalse(AppSettings.shouldShowPrivacyPolicyAlert)
        assertTrue(AppSettings.allowNetworkStatus)
    }

    @Test
    fun missingSceneOrBundleGivesMissingRequiredParameters() {
        val callback = RecordingCallback()
        service.registerCallback(callback)
        service.startAiPaintPanel("", EntryTestSupport.panelBundle(null))
        // An empty scene name is echoed back as is, which gives the double space before code 21.
        assertEquals("state  21", callback.nextState())
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", null)
        assertEquals("state gallery 21", callback.nextState())
    }

    @Test
    fun destroyFinishesOpenPanelsAndResetsCallbacks() {
        // With consent pending, the start opens the privacy gate, which then serves as the open
        // panel that destroy must finish.
        AppSettings.shouldShowPrivacyPolicyAlert = true
        val callback = RecordingCallback()
        service.registerCallback(callback)
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(EntryTestSupport.sampleImage(app)))
        val panel = EntryTestSupport.start(PrivacyPolicyActivity::class.java, awaitStartedActivity()).get()

        service.destroyAiPaintPanel("gallery")
        assertTrue(panel.isFinishing)
        // next accepts any event, so forceStop must be the first call after the destroy.
        assertEquals("forceStop", callback.next())
        // the callbacks are gone: a later status reaches nobody
        AppSettings.functionOpenStatus = false
        AppSettings.shouldShowPrivacyPolicyAlert = false
        service.startAiPaintPanel("gallery", EntryTestSupport.panelBundle(null))
        // With the function switched off, a registered callback would hear 24, as the earlier test
        // shows; silence for 500 ms shows that no callback is left.
        assertNull(callback.nextState(500))
    }

    private fun clickInLatestDialog(id: Int) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The latest dialog must still be showing; the view with the given id is then looked up
        // inside it and clicked.
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(id).performClick()
    }

    private fun awaitStartedActivity(): Intent {
        // Up to 100 rounds of 50 ms of main-looper time, which is 5 s of looper clock; it returns
        // the first intent the app started and consumes it.
        repeat(100) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            shadowOf(app).nextStartedActivity?.let { return it }
        }
        throw AssertionError("no activity started")
    }
}
