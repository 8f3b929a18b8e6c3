/*
 * Opens SettingActivity and checks its SettingsFragment: the toolbar title and version row, what
 * the three switches write to AppSettings and PrefUtil, and where each row leads. setUp turns the
 * function and watermark on and the experience plan off, so every click below flips a known value.
 * The experience plan is reset again after each test.
 */
package com.oplus.aipaint.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.preference.Preference
import app.prefs.AppSettings
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.PrefUtil
import com.oplus.aipaint.webview.WebViewActivity
import feedbacksdk.FeedbackManager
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

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        AppSettings.functionOpenStatus = true
        AppSettings.isWatermarkOpen = true
        AppSettings.uxPlanSwitch = false
    }

    @After
    fun tearDown() {
        // AppSettings keeps the experience-plan value in memory for the process.
        AppSettings.uxPlanSwitch = false
    }

    private fun open(): Pair<SettingActivity, SettingsFragment> {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // setup() runs the activity through resume, so the fragment and its views exist before any
        // row is clicked.
        return activity to activity.supportFragmentManager.findFragmentByTag("SettingsFragment") as SettingsFragment
    }

    private fun SettingsFragment.pref(key: String) = findPreference<Preference>(key)!!

    @Test
    fun toolbarShowsTheTitleAndTheVersionRowTheAppVersion() {
        val (activity, fragment) = open()
        // The toolbar is expected as the first child of the fragment's root view.
        val toolbar = (fragment.requireView() as ViewGroup).getChildAt(0) as COUIToolbar
        assertEquals(activity.getString(com.oplus.aipaint.base.R.string.app_name), toolbar.title)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertFalse(version.isNullOrEmpty())
        assertEquals(version, fragment.pref("version").summary)
    }

    @Test
    fun switchesWriteTheSettingsAndTurningPaintOffStopsRunningPanels() {
        val (_, fragment) = open()
        // A plain Activity is registered as a panel so that turning the function off has one to
        // finish.
        val panel = Robolectric.buildActivity(Activity::class.java).setup().get()
        PanelActivityManager.addPanel(panel)

        fragment.pref("switch_watermark").performClick()
        assertFalse(AppSettings.isWatermarkOpen)
        // Turning the watermark off also records isShowMarkSetting as true.
        assertEquals(true, PrefUtil.instance.getValue("isShowMarkSetting", false))

        fragment.pref("switch_user_experience").performClick()
        assertTrue(AppSettings.uxPlanSwitch)

        fragment.pref("switch_ai_paint").performClick()
        assertFalse(AppSettings.functionOpenStatus)
        assertTrue(panel.isFinishing)
        PanelActivityManager.removePanel(panel) // the registry outlives the test
        // The rows that need the function follow the switch.
        assertFalse(fragment.pref("switch_watermark").isEnabled)
        assertFalse(fragment.pref("collect_person_info_list").isEnabled)
        // about does not depend on the function and stays enabled.
        assertTrue(fragment.pref("about").isEnabled)
    }

    @Test
    fun rowsOpenTheirPagesAndAcceptedWithdrawClosesSettings() {
        val (activity, fragment) = open()
        // nextStartedActivity pops the oldest recorded start and gives null when there is none, so
        // a row that starts nothing fails at component!!.
        fun clickAndNext(key: String): Intent {
            fragment.pref(key).performClick()
            return shadowOf(app).nextStartedActivity
        }
        assertEquals(AboutActivity::class.java.name, clickAndNext("about").component!!.className)
        assertEquals(PersonalListActivity::class.java.name, clickAndNext("collect_person_info_list").component!!.className)
        val thirdParty = clickAndNext("third_party_share_info_list")
        assertEquals(WebViewActivity::class.java.name, thirdParty.component!!.className)
        // The page path is matched by value across all extras, so the extra's key name does not
        // matter.
        assertTrue(thirdParty.extras!!.keySet().any { thirdParty.extras!!.get(it) == "/aipaint-protocol/thirdPartyInfo" })

        fragment.pref("helper_and_feedback").performClick()
        // Waits up to about a second for FeedbackManager.shown to be set, idling the main looper
        // each round.
        repeat(50) {
            if (FeedbackManager.shown != null) return@repeat
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("25090901", FeedbackManager.shown!!.pageSettings["shownCode"])

        val privacy = clickAndNext("privacy_policy")
        assertEquals(PrivacyPolicySelectActivity::class.java.name, privacy.component!!.className)
        // Feeding RESULT_OK back for the privacy intent is expected to finish settings, as after
        // an accepted withdraw.
        shadowOf(activity).receiveResult(privacy, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }
}
