/*
 * Opens PrivacyPolicySelectActivity against the shared TestCloud server and checks two things in
 * order. First, a policy answer newer than the stored version replaces it. Second, withdrawing
 * through the dialog turns network use off, asks for the privacy alert again, returns RESULT_OK,
 * finishes, sends the close-enter broadcast and leads to one user protocol delete. setUp starts
 * each run from agreed consent.
 */
package com.oplus.aipaint.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import app.prefs.AppSettings
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.PrefUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrivacySettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads TestCloud.server afresh rather than holding one instance.
     */
    private val server get() = TestCloud.server

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        server.clearRequests()
        AppSettings.allowNetworkStatus = true
        AppSettings.shouldShowPrivacyPolicyAlert = false
    }

    @After
    fun tearDown() {
        // The server is shared by the test process: back to its own policy answer.
        server.setPrivacyPolicy("1", 3)
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 10 ms between checks; check
     * throws IllegalStateException with the text timed out once the deadline passes.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aNewPolicyVersionFromTheServerIsKeptAndTheWithdrawFlowResetsConsent() {
        PrefUtil.instance.setValue("privacy_policy_version", "v1")
        server.setPrivacyPolicy("v2", 1)
        val controller = Robolectric.buildActivity(PrivacyPolicySelectActivity::class.java).setup()
        val activity = controller.get()
        waitFor { PrefUtil.instance.getValue("privacy_policy_version", "") == "v2" }
        // The request is expected to carry the version stored before the screen opened, v1, not
        // the v2 the server answers with.
        assertTrue(server.lastRequest("privacy_policy").toString().contains("version=v1"))

        var closeEnterSent = false
        // Registered after the screen has loaded and before the withdraw click, so only a
        // broadcast sent from the withdraw onward sets the flag.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                closeEnterSent = true
            }
        }, IntentFilter("com.oplus.aipaint.CLOSE_ENTER_ACTION"))
        val fragment = activity.supportFragmentManager.findFragmentByTag("PrivacyPolicySelectFragment")
                as PrivacyPolicySelectFragment
        fragment.findPreference<Preference>("withdraw_policy")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // In this dialog the neutral button is the one that confirms the withdraw, as the checks
        // below expect.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(AppSettings.allowNetworkStatus)
        assertTrue(AppSettings.shouldShowPrivacyPolicyAlert)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        assertTrue(closeEnterSent)
        // The delete reaches the server asynchronously, so it is awaited last, after the checks
        // that hold at once.
        waitFor { server.userProtocolDeletes == 1 }
    }
}
