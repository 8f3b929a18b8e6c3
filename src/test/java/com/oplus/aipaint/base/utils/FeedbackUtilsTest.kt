/*
 * Checks that opening the feedback page passes the device id from DuIdHelper into
 * FeedbackManager's settings, sends a fixed set of page settings, and adds one to the collect
 * count for device_model. The count is read through callbacks before and after the call. awaitIo
 * drains the IO scope's child jobs and the main looper so each callback has fired before its value
 * is read. The cached id in DeviceUtils is cleared first, so the id must come from the device id
 * service during the call.
 */
package com.oplus.aipaint.base.utils

import android.app.Activity
import android.os.Looper
import com.oplus.aipaint.base.repository.personallist.PersonalListDataHelper
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceUtils
import deviceid.DuIdHelper
import deviceidmodel.DuIdResult
import feedbacksdk.FeedbackManager
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackUtilsTest {
    /**
     * Runs for each test instance before its test method, so every helper that reads
     * AppContextHolder sees the Robolectric application.
     */
    init {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
    }

    /**
     * Joins each child job of ioScope's job, then runs every queued main-looper task, so results
     * posted back to the main thread are in place.
     */
    private fun awaitIo() = runBlocking {
        CoroutineScopes.ioScope.coroutineContext.job.children.forEach { it.join() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theFeedbackPageOpensWithTheDeviceIdAndCountsTheDataItCollects() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set inside a callback, so it holds the real count only after awaitIo has run.
        var before = 0
        PersonalListDataHelper.getCollectCount("device_model", "1") { before = it }
        awaitIo()
        // As at a fresh start, no id is cached. One used before the device id service answers (as a
        // request header uses it) is not the device's id.
        DeviceUtils::class.java.getDeclaredField("duId").apply { isAccessible = true }.set(null, null)
        // Reading the id right after the reset plays the early caller from the comment above. The
        // assertion below checks that the settings still get the service's id.
        DeviceUtils.getDuId()
        // Cleared so the polling loop can tell when initFeedback has shown the page.
        FeedbackManager.shown = null

        FeedbackUtils.initFeedback(activity)
        // The device id is asked of the device id service first, off the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, idling the main looper each round. If the deadline passes,
        // shown stays null and the !! below throws.
        while (FeedbackManager.shown == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        awaitIo()

        val page = FeedbackManager.shown!!
        assertEquals(DuIdHelper.request(activity, DuIdResult.DUID_TYPE).getId(), FeedbackManager.settings["duId"])
        // imageAccessListener is removed, so only the plain values are compared, and they must
        // match exactly.
        assertEquals(mapOf("channel" to 2, "environment" to 1, "shownCode" to "25090901"), page.pageSettings - "imageAccessListener")
        var after = 0
        PersonalListDataHelper.getCollectCount("device_model", "1") { after = it }
        awaitIo()
        // Opening the page must add exactly one to the count read at the start.
        assertEquals(before + 1, after)
    }
}
