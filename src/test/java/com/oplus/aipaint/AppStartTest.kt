/*
 * Checks that starting the app creates AIPaintApplication and records it as AppContextHolder's
 * application context. It also checks that AppContextHolder's debug and verbose flags follow
 * whether an activity is alive.
 */
package com.oplus.aipaint

import android.app.Activity
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test fun applicationStartsAndWatchesItsActivities() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AIPaintApplication)
        assertSame(app, AppContextHolder.applicationContext)
        // onCreate registered the application as the activity lifecycle callback: debug mode follows the activities
        val controller = Robolectric.buildActivity(Activity::class.java).create().start()
        assertTrue(AppContextHolder.debugMode && AppContextHolder.isVerboseMode)
        controller.stop().destroy()
        // Stopping and destroying the only activity clears both flags again.
        assertFalse(AppContextHolder.debugMode || AppContextHolder.isVerboseMode)
    }
}
