/*
 * Drives the keyboard-aware panel fragment with hand-built window insets and records what it
 * reports back. ImePanel puts a TextView into the panel container and logs every IME offset and
 * panel state change into lists that the tests read afterwards. openPanel attaches the panel to a
 * real activity and idles the main looper, so the view and its sheet are laid out before any
 * insets are dispatched. The tests then compare the root's bottom padding, the IME flag and the
 * offsets across keyboard heights, with and without a panel height ratio.
 */
package com.oplus.aipaint.base.activity

import android.graphics.Insets
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIPanelPercentFrameLayout
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppContextHolder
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
class BaseImeInsetsPanelFragmentTest {

    /**
     * Test subclass whose dismissPanelDialog and finishAllPanel do nothing, so no test step can
     * close the panel or the activity.
     */
    class ImePanel : BaseImeInsetsPanelFragment<BaseViewModel>() {
        val offsets = mutableListOf<Int>()
        val states = mutableListOf<Pair<Int, Int>>()
        var content: View? = null

        override fun initPanelViews(panelContainer: FrameLayout, panelBottomContainer: FrameLayout) {
            content = TextView(panelContainer.context).also { panelContainer.addView(it) }
        }

        override fun getBasePanelHeight(): Int = 600

        override fun onImeOffsetChanged(currentHeightPadding: Int) {
            offsets += currentHeightPadding
        }

        override fun onPanelStateChanged(panelView: View, newState: Int, currentHeight: Int, width: Int) {
            states += newState to currentHeight
        }

        /**
         * Exposes the protected ratio setter and IME check to the tests.
         */
        fun useRatio(ratio: Float) = setPanelHeightRatio(ratio)

        fun imeShowing() = isImeShowing()

        override fun dismissPanelDialog(callBack: (() -> Unit)?) {}

        override fun finishAllPanel(fromGallery: Boolean, isExitApp: Boolean) {}
    }

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
    }

    /**
     * Sets only bottom values: the keyboard height under ime() and the navigation bar height under
     * systemBars(). The panel works from their difference, for example 900 − 100 = 800 below.
     */
    private fun insets(imeBottom: Int, navBottom: Int): WindowInsets = WindowInsets.Builder()
        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, imeBottom))
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 0, 0, navBottom))
        .build()

    private fun openPanel(): ImePanel {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val panel = ImePanel()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        // Idling runs the posted layout and sheet setup, so the view and its behavior are ready
        // when the test reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return panel
    }

    @Test
    fun panelOpensHalfExpandedAndMakesRoomForTheKeyboard() {
        val panel = openPanel()

        val root = panel.requireView()
        val sheet = root.findViewById<COUIPanelPercentFrameLayout>(R.id.panel_bottom_sheet_layout)
        assertTrue(panel.content!!.parent === root.findViewById(R.id.panel_container))
        assertTrue(sheet.isHandlePanel)
        // 6 is the same state value that the panel's first state report carries in the test below.
        assertEquals(6, COUIBottomSheetBehavior.from(sheet).state)

        // The keyboard (900) above the navigation bar (100) pushes the panel up by 800.
        root.dispatchApplyWindowInsets(insets(900, 100))
        assertTrue(panel.imeShowing())
        assertEquals(800, root.paddingBottom)
        // With no ratio set, all 800 goes into padding, so the content offset stays 0.
        assertEquals(0, panel.offsets.last())

        // With half of the height taken by the panel's padding, the rest goes to the content.
        panel.useRatio(0.5f)
        root.dispatchApplyWindowInsets(insets(700, 100))
        assertEquals(300, root.paddingBottom)
        assertEquals(300, panel.offsets.last())

        // A keyboard height of 0 counts as hidden, and the padding drops to 0 even though the
        // navigation bar still measures 100.
        root.dispatchApplyWindowInsets(insets(0, 100))
        assertFalse(panel.imeShowing())
        assertEquals(0, root.paddingBottom)
    }

    @Test
    fun firstLayoutReportsTheHalfExpandedState() {
        val panel = openPanel()

        // The sheet opens half expanded, so the first report says so, with less than the full height.
        val sheet = panel.requireView().findViewById<COUIPanelPercentFrameLayout>(R.id.panel_bottom_sheet_layout)
        assertEquals(6, panel.states.first().first)
        // The first reported height is compared with the sheet's laid-out height and must be
        // smaller.
        assertTrue(panel.states.first().second < sheet.height)
    }
}
