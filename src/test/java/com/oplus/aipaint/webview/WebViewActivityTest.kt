/*
 * Exercises WebViewActivity under Robolectric: which URL each statement page loads, when loading
 * waits for consent or a network, and what the page's JS bridge starts. setUp points the server at
 * a local address, marks consent as given and the network as validated, so each test changes only
 * the setting it checks. Every page is reached the same way. The code under test starts an
 * activity, nextStarted idles the main looper and takes that intent, and startNext builds a
 * WebViewActivity from it. loadedUrl then reads the last URL the WebView's shadow was asked to
 * load.
 */
package com.oplus.aipaint.webview

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import app.prefs.AppSettings
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.network.HostManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.PrefUtil
import com.oplus.aipaint.statement.IStatementUIInjectImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    /**
     * A getter, so every use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        // The expected URLs below take their host from HostManager rather than repeating this
        // value.
        System.setProperty("aipaint.server.url", "http://127.0.0.1:8090")
        AppSettings.allowNetworkStatus = true
        AppSettings.shouldShowPrivacyPolicyAlert = false
        // This version reappears as version=3 in the privacy page URL.
        PrefUtil.instance.setValue("privacy_policy_version", "3")
        setNetworkValidated(true)
    }

    @Test
    fun statementPagesLoadFromTheConfiguredHost() {
        val host = HostManager.getAppMainAddressWithProtocol()
        val lang = DeviceUtils.mappingLanguage
        // The brand is read when the privacy URL is built, and the expected URL carries brand=0.
        // Both statement starts pass true, and both expected URLs end with isEmbedded=true.
        ShadowBuild.setBrand("OPPO")
        IStatementUIInjectImpl().startPrivacyPolicyActivity(app, true)
        assertEquals(
            "$host/aipaint-protocol/privacy?lang=$lang&brand=0&version=3&type=0&isEmbedded=true",
            loadedUrl(startNext())
        )

        ShadowBuild.setBrand("another")
        IStatementUIInjectImpl().startUserAgreementActivity(app, true)
        assertEquals("$host/aipaint-protocol/agreement?lang=$lang&type=0&isEmbedded=true", loadedUrl(startNext()))
        // A plain start gets only the lang and isEmbedded parameters appended to the path.
        WebViewActivity.start(app, "/aipaint-protocol/thirdPartyInfo")
        assertEquals("$host/aipaint-protocol/thirdPartyInfo?lang=$lang&isEmbedded=true", loadedUrl(startNext()))
    }

    @Test
    fun waitsWhileConsentIsPendingAndShowsTheErrorViewOffline() {
        AppSettings.shouldShowPrivacyPolicyAlert = true
        WebViewActivity.launch(app, "/aipaint-protocol/privacy")
        val waiting = startNext()
        // With consent pending, nothing has been loaded.
        assertNull(loadedUrl(waiting))
        // Consent given while the page was in the background: it loads on return.
        waiting.pause()
        AppSettings.shouldShowPrivacyPolicyAlert = false
        waiting.resume()
        assertEquals(true, loadedUrl(waiting)?.contains("/aipaint-protocol/privacy?"))

        // A page opened from a statement link does not wait for the consent dialog.
        AppSettings.shouldShowPrivacyPolicyAlert = true
        // Passing false as the third argument is the statement-link case, which loads even while
        // consent is pending.
        WebViewActivity.launch(app, "/aipaint-protocol/agreement", false)
        assertEquals(true, loadedUrl(startNext())?.contains("/aipaint-protocol/agreement?"))

        // Without the validated capability, the page loads nothing and shows error_view_group
        // instead.
        setNetworkValidated(false)
        WebViewActivity.launch(app, "/aipaint-protocol/privacy", false)
        val offline = startNext()
        assertNull(loadedUrl(offline))
        assertEquals(View.VISIBLE, offline.get().findViewById<View>(R.id.error_view_group).visibility)
    }

    @Test
    fun jsBridgeOpensLinksAndDownloads() {
        WebViewActivity.launch(app, "/aipaint-protocol/privacy")
        val activity = startNext().get()
        // The bridge is fetched from the WebView shadow under the name it was registered with. It
        // is then called directly rather than from page script.
        val bridge = shadowOf(activity.findViewById<android.webkit.WebView>(R.id.webView))
            .getJavascriptInterface("android_AiPaint") as WebViewActivity.JsBridge

        // onClickLink takes a JSON object with a url, and native: URLs lead to app screens or to
        // another package's activity.
        bridge.onClickLink("{\"url\":\"native:informationCollect\"}")
        assertEquals("com.oplus.aipaint.settings.PersonalListActivity", nextStarted().component?.className)

        bridge.onClickLink("{\"url\":\"native:privacy\"}")
        val bootWizard = nextStarted()
        assertEquals("com.oplus.bootreg.activity.statementpage", bootWizard.action)
        assertEquals("com.coloros.bootreg", bootWizard.`package`)
        assertEquals(2, bootWizard.getIntExtra("statement_intent_flag", 0))

        val host = HostManager.getAppMainAddressWithProtocol()
        // A link on the configured host opens another WebViewActivity. The extra is read with a
        // default of true, so assertFalse shows it is present and set to false.
        bridge.onClickLink("{\"url\":\"$host/aipaint-protocol/thirdPartyInfo\"}")
        val page = nextStarted()
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertFalse(page.getBooleanExtra("param_show_privacy", true))

        // A download is handed to a viewer as ACTION_VIEW on the file's URL.
        bridge.downloadFile("{\"url\":\"$host/files/list.pdf\",\"filename\":\"list.pdf\"}")
        val download = nextStarted()
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("$host/files/list.pdf", download.dataString)
    }

    private fun startNext(): ActivityController<WebViewActivity> =
        Robolectric.buildActivity(WebViewActivity::class.java, nextStarted()).setup()

    /**
     * Activities are started through the main looper, so the looper is idled before the intent is
     * taken. nextStartedActivity removes that intent from the queue.
     */
    private fun nextStarted(): Intent {
        ShadowLooper.idleMainLooper()
        return shadowOf(app).nextStartedActivity
    }

    private fun loadedUrl(controller: ActivityController<WebViewActivity>): String? {
        // Loading is posted to the main looper, so the URL is read only after an idle.
        ShadowLooper.idleMainLooper()
        return shadowOf(controller.get().findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl
    }

    /**
     * The capabilities replace those of the active network. Leaving out VALIDATED makes the
     * network count as unusable.
     */
    private fun setNetworkValidated(validated: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }
}
