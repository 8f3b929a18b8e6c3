package com.oplus.aipaint

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test fun applicationStarts() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("com.oplus.aipaint", app.packageName)
    }
}
