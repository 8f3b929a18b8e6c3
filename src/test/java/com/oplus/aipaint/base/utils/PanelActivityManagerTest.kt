/*
 * Registers two activities of one class with PanelActivityManager. It checks that findPanel
 * returns the later one, that finishAllPanels puts both into the finishing state, and that after
 * removing both the lookup finds nothing.
 */
package com.oplus.aipaint.base.utils

import android.app.Activity
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanelActivityManagerTest {
    @Test
    fun finishAllPanelsFinishesEveryOpenPanel() {
        val first = Robolectric.buildActivity(Activity::class.java).create().get()
        val second = Robolectric.buildActivity(Activity::class.java).create().get()
        PanelActivityManager.instance.addPanel(first)
        PanelActivityManager.instance.addPanel(second)
        // When two panels share a class, the one added last is returned.
        assertSame(second, PanelActivityManager.findPanel(Activity::class.java))

        PanelActivityManager.finishAllPanels()

        assertTrue(first.isFinishing && second.isFinishing)
        PanelActivityManager.removePanel(first)
        PanelActivityManager.removePanel(second)
        assertNull(PanelActivityManager.findPanel(Activity::class.java))
    }
}
