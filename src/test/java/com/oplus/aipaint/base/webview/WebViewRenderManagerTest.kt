/*
 * Tests the web view cache and request routing in WebViewRenderManager and LocalWebViewClient.
 * getWebView keeps one view per output type. It loads the bundled page with the query from the
 * first call and builds a new view after a density change. The page reaches native code through
 * the android_AiPaint JavaScriptBridge, and native replies show up as the last evaluated script.
 * LocalWebViewClient sends a native-resource request to a content provider only when the authority
 * is the app's own file provider. It passes other urls to the asset loader.
 */
package com.oplus.aipaint.base.webview

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.WebResourceRequest
import androidx.webkit.WebViewAssetLoader
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import webevent.EventChangeListener
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebViewRenderManagerTest {

    /**
     * A getter, so each use asks Robolectric for the current application instead of keeping one
     * from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
    }

    @After
    fun tearDown() {
        WebViewRenderManager.destroy2()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun cachedPageReadyEventReachesListenerAndGetsTheSystemTheme() {
        var ready = 0
        // The style panel's listener overrides initSuccess(), which onWebReady hands on to.
        val listener = object : EventChangeListener() {
            override fun initSuccess() {
                ready++
            }
        }
        // On first creation the query is appended to the bundled page's asset url.
        val webView = WebViewRenderManager.getWebView(OutPutType.CHART_STYLE_PREVIEW, listener, "?bgColor=FFFFFF")!!
        assertEquals(
            "https://appassets.androidplatform.net/assets/dist/index.html?bgColor=FFFFFF",
            shadowOf(webView).lastLoadedUrl
        )
        // A later call for the same type with another query returns the same view instance.
        assertSame(webView, WebViewRenderManager.getWebView(OutPutType.CHART_STYLE_PREVIEW, listener, "?bgColor=000000"))

        val bridge = shadowOf(webView).getJavascriptInterface("android_AiPaint") as WebViewRenderManager.JavaScriptBridge
        // Plays the page calling into native code. The looper is drained so the work posted to the
        // main thread has run before the checks.
        bridge.executeJavaScriptInstruction("onWebReady", null)
        ShadowLooper.idleMainLooper()

        // onWebReady reaches the listener's initSuccess exactly once.
        assertEquals(1, ready)
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The reply is a setSystemTheme instruction whose JSON argument holds themeColor as an
        // rgba() string.
        assertTrue(js, js.startsWith("executeNativeInstruction('setSystemTheme',{"))
        assertTrue(js, js.contains("\"themeColor\":\"rgba("))
    }

    @Test
    fun aWebViewReplacedAfterADensityChangeIsDestroyed() {
        val listener = object : EventChangeListener() {}
        val old = WebViewRenderManager.getWebView(OutPutType.CHART_STYLE_PREVIEW, listener)!!
        // Switching the qualifiers to xxhdpi changes the density that the next getWebView sees.
        RuntimeEnvironment.setQualifiers("+xxhdpi")
        val new = WebViewRenderManager.getWebView(OutPutType.CHART_STYLE_PREVIEW, listener)!!
        // The looper is drained before checking that the old view was destroyed.
        ShadowLooper.idleMainLooper()

        // The density change yields a new instance instead of the cached one.
        assertNotSame(old, new)
        assertTrue(shadowOf(old).wasDestroyCalled())
    }

    @Test
    fun nativeResourceServesOnlyTheAppsOwnFileProvider() {
        val file = File(app.cacheDir, "chart.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The same provider class is registered under the app's own authority and under another
        // app's authority, so the two requests differ only in authority.
        Robolectric.buildContentProvider(FileProviderStandIn::class.java).create("${app.packageName}.fileprovider")
        Robolectric.buildContentProvider(FileProviderStandIn::class.java).create("com.other.app.fileprovider")
        val client = LocalWebViewClient(
            WebViewAssetLoader.Builder().addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(app)).build()
        ) {}
        val webView = android.webkit.WebView(app)

        val own = client.shouldInterceptRequest(webView, request("content://${app.packageName}.fileprovider/cache/${file.name}"))
        // The app's own provider is read, and its bytes are served unchanged under a generic
        // binary mime type.
        assertEquals("application/octet-stream", own!!.mimeType)
        assertEquals(listOf<Byte>(1, 2, 3), own.data.readBytes().toList())

        // The same file behind another app's authority gives null, which leaves the request to the
        // WebView's normal loading.
        assertNull(client.shouldInterceptRequest(webView, request("content://com.other.app.fileprovider/cache/${file.name}")))
        // Everything else goes to the asset loader, which serves the bundled page.
        val page = client.shouldInterceptRequest(webView, request(url = Uri.parse(OutPutType.CHART.value)))
        // A request for the chart page's url is answered from the bundled assets, whose page uses
        // the android_AiPaint bridge name.
        assertTrue(page!!.data.reader().readText().contains("android_AiPaint"))
    }

    /**
     * Builds a GET request. By default the url is the native-resource path on the asset host, with
     * contentUri in its uri query parameter. Passing url requests any other address.
     */
    private fun request(
        contentUri: String = "",
        url: Uri = Uri.parse("https://appassets.androidplatform.net/native-resource").buildUpon()
            .appendQueryParameter("uri", contentUri).build()
    ): WebResourceRequest {
        return object : WebResourceRequest {
            override fun getUrl() = url
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
    }

    /** Serves the files under cacheDir by their path, as the app's FileProvider does. */
    class FileProviderStandIn : ContentProvider() {
        override fun onCreate() = true
        /**
         * Opens cacheDir plus the last path segment, read only, and ignores the rest of the path.
         * So .../cache/chart.png resolves to cacheDir/chart.png.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
