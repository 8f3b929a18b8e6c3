/*
 * Checks the AI download manager through the AiUnitToolkits object. The tests set its
 * privacyAgreed flag and detectStates map, and read its configurationUpdates counter.
 * preCheckPluginUpdate requests a configuration update only once privacy is agreed.
 * checkAiDownload then starts a DownloadFacade task for the named detector, and a repeat call
 * during the download shows the downloading toast instead. tearDown puts the shared flag and map
 * back, so the next test starts with privacy agreed and no detector states.
 */
package com.oplus.aipaint.base.aiunit

import aidownload.DownloadFacade
import android.os.Looper
import android.widget.TextView
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.widget.toast.ToastView
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aiunit.toolkits.AiUnitToolkits
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadAiManagerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
    }

    @After
    fun tearDown() {
        AiUnitToolkits.privacyAgreed = true
        AiUnitToolkits.detectStates.clear()
    }

    @Test
    fun preCheckWaitsForPrivacyThenDownloadStartsOnceAndToastsWhileRunning() {
        val manager = DownloadAiManager()
        // Privacy pending: the pre-check asks the AI unit for no configuration update.
        AiUnitToolkits.privacyAgreed = false
        // The counter is read before the calls, so the checks compare relative changes rather than
        // an absolute count left by other tests.
        val updates = AiUnitToolkits.configurationUpdates
        manager.preCheckPluginUpdate()
        assertEquals(updates, AiUnitToolkits.configurationUpdates)
        AiUnitToolkits.privacyAgreed = true
        manager.preCheckPluginUpdate()
        assertEquals(updates + 1, AiUnitToolkits.configurationUpdates)

        // The detector's privacy statement is due: after the AI data update the download task starts.
        val name = "chart-plugin-${System.nanoTime()}"
        AiUnitToolkits.detectStates[name] = 906
        assertEquals(true to true, manager.checkAiDownload(name))
        assertEquals(DownloadFacade.STATE_DOWNLOADING, DownloadFacade.queryState(name))

        // Asked again while it downloads: only the "downloading" toast, no second task.
        AiUnitToolkits.privacyAgreed = false
        manager.checkAiDownload(name)
        // Idles the main looper so a toast posted there is shown before ShadowToast is read.
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast().view as ToastView
        assertEquals(app.getString(R.string.ai_cloud_downloading_tips),
            toast.findViewById<TextView>(R.id.toast_content).text.toString())
    }
}
