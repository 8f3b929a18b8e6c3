/*
 * Exercises the base panel fragment, which shows its content inside a bottom-sheet dialog. setUp
 * adds a Panel to a fresh activity. Because shouldShowOnCreate returns true, the dialog is already
 * showing once the looper idles. The tests cover several behaviors: handing the toolbar and
 * content view to the subclass, the quit confirmation with its "never show" box, and the watermark
 * dialog whose keep button unlocks on a timer and which writes to AppSettings. They also cover
 * replacing the dialog when the fragment is detached and attached again.
 */
package com.oplus.aipaint.base.activity

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.prefs.AppSettings
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BasePanelFragmentTest {

    /**
     * Stores what the base class passes to its hooks, and exposes the protected dialog and confirm
     * helpers to the tests.
     */
    class Panel : BasePanelFragment<BaseViewModel>() {
        var readyToolbar: COUIToolbar? = null
        var content: View? = null

        /**
         * Any small layout can serve as content. The tests only check that a TextView ends up at
         * index 2 of the dialog's content view.
         */
        override fun getContentLayoutId(): Int = R.layout.image_tag_item

        override fun onToolBarReady(toolBar: COUIToolbar) {
            readyToolbar = toolBar
        }

        override fun onContentViewCreated(view: View) {
            content = view
        }

        override fun shouldShowOnCreate(): Boolean = true

        fun dialog() = panelDialog

        fun confirmQuit(onQuit: (Boolean) -> Unit) = showConfirmDialog("Quit?", "The result is not kept.", "Quit", onQuit)
    }

    private lateinit var activity: AppCompatActivity
    private lateinit var panel: Panel

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        panel = Panel()
        // The fragment is added by tag only, without a container id.
        activity.supportFragmentManager.beginTransaction().add(panel, "panel").commitNow()
        idle()
    }

    /**
     * With 0 ms this runs only tasks that are already due. A positive value also moves the clock
     * forward, which the countdown checks rely on.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun panelShowsAsBottomSheetAndQuitsAfterConfirm() {
        val dialog = panel.dialog()!!
        assertTrue(dialog.isShowing)
        assertTrue(dialog.behavior is COUIBottomSheetBehavior<*>)
        assertSame(dialog.contentView!!.findViewById<View>(R.id.toolBar), panel.readyToolbar)
        // The panel's own content sits in the base layout under the toolbar and its divider.
        assertSame(dialog.contentView, panel.content)
        assertTrue((dialog.contentView as ViewGroup).getChildAt(2) is TextView)

        var neverShow: Boolean? = null
        // The non-null assertion needs showConfirmDialog to return the dialog it shows.
        val confirm = panel.confirmQuit { neverShow = it }!!
        assertEquals("Quit?", confirm.findViewById<TextView>(R.id.title)!!.text.toString())
        confirm.findViewById<CheckBox>(R.id.never_show)!!.isChecked = true
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The callback receives the checkbox state at the moment of the positive click, which is
        // true here.
        assertEquals(true, neverShow)
        assertFalse(confirm.isShowing)

        // Called with its default arguments, this closes the panel dialog and finishes the
        // activity, as the next two asserts check.
        panel.finishAllPanel()
        idle()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun watermarkDialogShowsOnceAndEnablesItsKeepButtonAfterTheCountdown() {
        // Forces the setting on, so the result of shouldShowAiWatermark does not depend on what
        // earlier tests left behind.
        AppSettings.isWatermarkOpen = true
        assertTrue(panel.shouldShowAiWatermark())
        panel.showAiWatermarkDialog()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val keep = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val res = activity.resources
        // Timeline of the keep button: disabled, with the countdown text for 3 at the start; the
        // text for 2 after 1000 ms; enabled with its final label by 3500 ms in total.
        assertFalse(keep.isEnabled)
        assertEquals(res.getQuantityString(R.plurals.dialog_ai_watermark_show_delay_v1, 3, 3), keep.text.toString())
        idle(1000)
        assertEquals(res.getQuantityString(R.plurals.dialog_ai_watermark_show_delay_v1, 2, 2), keep.text.toString())
        idle(2500)
        assertTrue(keep.isEnabled)
        assertEquals(res.getString(R.string.dialog_ai_watermark_show), keep.text.toString())
        // Shown once: it is not offered again.
        assertFalse(panel.shouldShowAiWatermark())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Pressing the positive button turns the watermark setting off.
        assertFalse(AppSettings.isWatermarkOpen)
    }

    @Test
    fun recreatedViewReplacesTheEarlierPanelDialog() {
        val first = panel.dialog()!!
        activity.supportFragmentManager.beginTransaction().detach(panel).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(panel).commitNow()
        idle()

        // After detach and attach, the old dialog is no longer showing and panelDialog refers to a
        // new dialog that is showing.
        assertFalse(first.isShowing)
        assertTrue(panel.dialog()!!.isShowing)
    }
}
