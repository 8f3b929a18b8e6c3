/*
 * Drives the privacy and statement dialogs on a bare AppCompatActivity and checks what each answer
 * stores. PrivacyPolicyManager shows the first-run dialog and reports through its own callback.
 * PrivacyStatementDialog shows the update and network dialogs and reports to the shared callback,
 * which records each result in answers in order. Results land in AppSettings, so each test sets
 * the flags it relies on, and tearDown resets the experience-plan switch.
 */
package com.oplus.aipaint.base.statement

import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.prefs.AppSettings
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.support.appcompat.R as VendorR

/** The first-run privacy dialog and the policy-update and network-consent dialogs (job 6). */
@RunWith(RobolectricTestRunner::class)
class StatementDialogsTest {
    private lateinit var activity: AppCompatActivity
    /**
     * Filled by the callback in the order the dialogs answer, so one assertion can check the whole
     * sequence.
     */
    private val answers = mutableListOf<Boolean>()
    private val callback = object : PrivacyStatementDialog.StatementCallback {
        override fun onStatementResult(isAgree: Boolean) {
            answers.add(isAgree)
        }
    }

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        // Each test gets a new activity to host its dialogs.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // AppSettings keeps the experience-plan switch in a process-wide cache
        AppSettings.uxPlanSwitch = false
    }

    @Test
    fun firstRunDialogRecordsAgreementAndExperiencePlanChoice() {
        // Set beforehand so the test can see agreement clear it.
        AppSettings.shouldShowPrivacyPolicyAlert = true
        val events = mutableListOf<String>()
        val manager = PrivacyPolicyManager(activity, object : PrivacyPolicyManager.PrivacyPolicyCallback {
            override fun onReject() { events.add("reject") }
            override fun onAgree() { events.add("agree") }
        })
        manager.showPrivacyPolicyDialog(MutableLiveData(false))
        assertTrue(manager.isDialogShowing())
        val dialog = ShadowDialog.getLatestDialog()
        // Ticking the check box before agreeing is the experience-plan choice that uxPlanSwitch
        // reads back as true below.
        dialog.findViewById<android.widget.CheckBox>(VendorR.id.statement_checkbox).performClick()
        dialog.findViewById<android.view.View>(VendorR.id.statement_agree).performClick()

        assertEquals(listOf("agree"), events)
        assertFalse(manager.isDialogShowing())
        assertFalse(AppSettings.shouldShowPrivacyPolicyAlert)
        // Agreeing also grants network use and turns the function on.
        assertTrue(AppSettings.allowNetworkStatus)
        assertTrue(AppSettings.functionOpenStatus)
        assertTrue(AppSettings.uxPlanSwitch)
    }

    @Test
    fun firstRunDialogExitRejects() {
        val events = mutableListOf<String>()
        val manager = PrivacyPolicyManager(activity, object : PrivacyPolicyManager.PrivacyPolicyCallback {
            override fun onReject() { events.add("reject") }
            override fun onAgree() { events.add("agree") }
        })
        manager.showPrivacyPolicyDialog(MutableLiveData(true))
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(VendorR.id.statement_exit).performClick()
        assertEquals(listOf("reject"), events)
        // Rejecting leaves the alert flag set.
        assertTrue(AppSettings.shouldShowPrivacyPolicyAlert)
    }

    @Test
    fun updateDialogsAnswerByPopupType() {
        // odd types: accept or "not agree, exit"
        PrivacyStatementDialog.showStatementDialog(1, activity, callback)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        PrivacyStatementDialog.showStatementDialog(3, activity, callback)
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // even types: one "I know" button
        PrivacyStatementDialog.showStatementDialog(6, activity, callback)
        val acknowledge = latestAlert()
        // For an even type the negative button is not shown, which leaves the positive button as
        // the only answer.
        assertFalse(acknowledge.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        acknowledge.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The last answer is delivered on the main looper, so the looper is idled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()

        // One answer per dialog: type 1 accepted, type 3 refused, type 6 acknowledged.
        assertEquals(listOf(true, false, true), answers)
        assertFalse(acknowledge.isShowing)
    }

    @Test
    fun networkConsentIsStoredWhereTheAppReadsIt() {
        // Cleared first so that the dialog's positive button is what sets it.
        AppSettings.allowNetworkStatus = false
        PrivacyStatementDialog.showNetworkRequiredDialog(activity, callback)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), answers)
        assertTrue(AppSettings.allowNetworkStatus)

        // with consent given, a statement link in an update dialog asks no more
        PrivacyStatementDialog.showStatementDialog(4, activity, callback)
        val update = latestAlert()
        val message = update.findViewById<TextView>(android.R.id.message)!!
        // The message text is a Spanned holding exactly one ClickableSpan, the statement link.
        val link = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.single()
        link.onClick(message)
        // No new dialog opens: the latest dialog is still the update dialog.
        assertSame(update, ShadowDialog.getLatestDialog())
    }

    private fun latestAlert(): AlertDialog {
        // Idles first so that a dialog posted to the looper, and not shown at once, is the one
        // returned.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
}
