/*
 * Builds PrivacyPolicyActivity with a whichFunc code and a privacy callback binder, and checks the
 * answers it reports. With whichFunc 1 the chart guide shows, and Continue records true, sets
 * hasShowChartDialog and finishes. With whichFunc 2 the close-privacy broadcast records false and
 * finishes. EntryTestSupport.setUp runs inside gateIntent, so building the intent is each test's
 * setup step.
 */
package com.oplus.aipaint.statement

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.prefs.AppSettings
import com.oplus.aipaint.enter.EntryTestSupport
import com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.oplus.aipaint.base.R as BaseR
import com.support.dialog.R as DialogR

/** PrivacyPolicyActivity, the gate between the entry and the panels (job 6: the guide dialog). */
@RunWith(RobolectricTestRunner::class)
class PrivacyGateTest {
    /**
     * Each onGrantedState call appends its flag, so the list also shows how many times the gate
     * answered.
     */
    private val answers = mutableListOf<Boolean>()
    private val privacyCallback = object : IAiPaintPanelPrivacyCallback.Stub() {
        override fun onGrantedState(isAgree: Boolean, extra: Bundle?) {
            answers.add(isAgree)
        }
    }

    @After
    fun tearDown() = EntryTestSupport.tearDown()

    private fun gateIntent(whichFunc: Int) =
        Intent(EntryTestSupport.setUp(), PrivacyPolicyActivity::class.java)
            .putExtra("whichFunc", whichFunc)
            .putExtra("binder", privacyCallback.asBinder())

    @Test
    fun guideShowsOnceAndContinuingAgrees() {
        val intent = gateIntent(1)
        // Set after gateIntent has run setup, so the guide is due to show in this run.
        AppSettings.hasShowChartDialog = false
        val gate = EntryTestSupport.start(PrivacyPolicyActivity::class.java, intent).get()
        shadowOf(Looper.getMainLooper()).idle()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        assertEquals(gate.getString(BaseR.string.home_chart_func), guide.findViewById<TextView>(DialogR.id.guide_tips_title).text)

        guide.findViewById<android.view.View>(DialogR.id.guide_btn_continue).performClick()
        // Advances the main looper by 400 ms so that work posted with a delay after the click has
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(AppSettings.hasShowChartDialog)
        assertTrue(gate.isFinishing)
        assertEquals(listOf(true), answers)
    }

    @Test
    fun closePrivacyBroadcastCountsAsNotAgreed() {
        val intent = gateIntent(2)
        AppSettings.hasShowStylizationDialog = false
        val gate = EntryTestSupport.start(PrivacyPolicyActivity::class.java, intent).get()
        LocalBroadcastManager.getInstance(gate).sendBroadcast(Intent("com.oplus.aipaint.CLOSE_PRIVACY_ACTION"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(gate.isFinishing)
        assertEquals(listOf(false), answers)
    }
}
