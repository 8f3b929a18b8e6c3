/*
 * Runs the cloud paint API functions against the shared TestCloud server and checks request paths,
 * signing, parsing and failure reporting. setUp clears recorded requests and injected failures,
 * and makes each generation finish after one poll, so a single query already returns a completed
 * chart or a ready task. TestCloud.await turns a callback-style call, given one lambda for both
 * success and failure, into its response. data asserts code 0 and casts the payload. The other
 * tests cover an injected 429, a missing network, a success callback that throws, and a plain 404
 * through the signing interceptor for a host with a registered key.
 */
package com.oplus.aipaint.base.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.util.Base64
import com.oplus.aipaint.base.network.TestCloud.await
import com.oplus.aipaint.base.network.api.CloudPaintApi
import com.oplus.aipaint.base.network.api.cancelChartGenerateTask
import com.oplus.aipaint.base.network.api.cancelStylizationTask
import com.oplus.aipaint.base.network.api.createChartGenerateTask
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartStyle
import com.oplus.aipaint.base.network.api.entity.Export
import com.oplus.aipaint.base.network.api.entity.ImageStyleOptions
import com.oplus.aipaint.base.network.api.entity.PrivacyPolicy
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.entity.StylizationTemplate
import com.oplus.aipaint.base.network.api.entity.UpLoads
import com.oplus.aipaint.base.network.api.export
import com.oplus.aipaint.base.network.api.generateStylizationImage
import com.oplus.aipaint.base.network.api.getChartStyle
import com.oplus.aipaint.base.network.api.getStylizationTemplates
import com.oplus.aipaint.base.network.api.queryChartGenerateProgress
import com.oplus.aipaint.base.network.api.queryStylizationTask
import com.oplus.aipaint.base.network.api.regenerateChart
import com.oplus.aipaint.base.network.api.request.ExportRequest
import com.oplus.aipaint.base.network.api.request.RegenerateChartRequest
import com.oplus.aipaint.base.network.api.request.StylizationGenerateRequest
import com.oplus.aipaint.base.network.api.uploadBitmapData
import com.oplus.aipaint.base.network.api.wrapApiRequest
import com.oplus.aipaint.base.network.interceptor.SignHeaderInterceptor
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.DeviceUtils
import cryptkit.CryptKitRegistry
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloudPaintApiTest {

    private val server = TestCloud.server

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        server.clearRequests()
        server.clearFailures()
        // With one poll to finish, the first progress query after creation already reports
        // completion.
        server.setPollsToFinish(1)
    }

    @After
    fun tearDown() = server.clearFailures()

    @Suppress("UNCHECKED_CAST")
    private fun <T> data(response: Any): T {
        response as com.oplus.aipaint.base.network.api.response.ApiResponse<*>
        assertEquals(response.message, 0, response.code)
        return response.data as T
    }

    @Test
    fun everyCallReachesItsPathSignedAndComesBackParsed() {
        // The upload returns an objectKey, which both chart creation and stylization take as
        // input. The upload itself is two requests: the POST for the URL and then the PUT of the
        // picture.
        val key = data<UpLoads>(await { uploadBitmapData(UUID.randomUUID().toString(), TestCloud.png(), it, it) }).objectKey!!

        val chart = data<ChartGeneratingInfo>(await { createChartGenerateTask(key, "light", it, it) })
        assertEquals(ChartGeneratingInfo.STATUS_WAITING, chart.status)
        val done = data<ChartGeneratingInfo>(await { queryChartGenerateProgress(chart.id, it, it) })
        assertEquals(ChartGeneratingInfo.STATUS_GENERATE_COMPLETE, done.status)
        assertTrue(done.imageList!!.first().imageUrl.startsWith(server.baseUrl + "/files/"))
        val regenerate = RegenerateChartRequest(false, null, "line_chart", null, ImageStyleOptions(), null)
        assertEquals("line_chart", data<ChartGeneratingInfo>(await { regenerateChart(chart.id, regenerate, it, it) }).subcategory)
        val export = data<Export>(await { export(chart.id, ExportRequest("png", null, null, null), it, it) })
        assertTrue(export.fileUrl!!.endsWith(".png"))
        // Cancelling does more than answer code 0: the next progress query for the same chart
        // reads as failed.
        await { cancelChartGenerateTask(chart.id, it, it) }.let { assertEquals(0, it.code) }
        assertEquals(ChartGeneratingInfo.STATUS_GENERATE_FAILED, data<ChartGeneratingInfo>(await { queryChartGenerateProgress(chart.id, it, it) }).status)

        assertTrue(data<ChartStyle>(await { getChartStyle("0", it, it) }).chartTheme.isNotEmpty())
        assertEquals(4, data<StylizationTemplate>(await { getStylizationTemplates("0", it, it) }).templates.size)
        val task = data<StylizationTask>(await { generateStylizationImage(StylizationGenerateRequest(key, 2, "", false), it, it) })
        val ready = data<StylizationTask>(await { queryStylizationTask(task.id, it, it) })
        assertTrue(ready.isReady())
        assertTrue(ready.images!!.first().imageUrl.startsWith(server.baseUrl))
        await { cancelStylizationTask(task.id, it, it) }.let { assertEquals(0, it.code) }
        assertEquals(3, data<PrivacyPolicy>(await { wrapApiRequest({ CloudPaintApi.instance.getPrivacyPolicy("1", "CN") }, it, it) }).popupType)
        val deletes = server.userProtocolDeletes
        await { wrapApiRequest({ CloudPaintApi.instance.deleteUserProtocol() }, it, it) }.let { assertEquals(0, it.code) }
        assertEquals(deletes + 1, server.userProtocolDeletes)

        // The list is compared in order, which holds only because each await finishes before the
        // next call starts.
        assertEquals(
            listOf(
                "POST /aipaint/v1/uploads", "PUT /upload/$key", "POST /aipaint/v1/charts", "GET /aipaint/v1/charts/${chart.id}",
                "PUT /aipaint/v1/charts/${chart.id}", "POST /aipaint/v1/charts/${chart.id}/export",
                "PUT /aipaint/v1/charts/${chart.id}/cancel", "GET /aipaint/v1/charts/${chart.id}",
                "GET /aipaint/v1/chart_themes?version=0", "GET /aipaint/v1/reimage_templates?version=0",
                "POST /aipaint/v1/reimage", "GET /aipaint/v1/reimage/${task.id}", "PUT /aipaint/v1/reimage/${task.id}/cancel",
                "GET /aipaint/v1/privacy_policy?version=1&country=CN", "DELETE /aipaint/v1/user_protocol"
            ),
            // SVG previews an earlier chart run's catalogue sync fetches may still be landing
            server.requests.map { it.toString() }.filterNot { "/files/theme-" in it }
        )
        // Only /aipaint/ paths carry the signing headers; the presigned PUT is checked separately
        // at the end.
        val signed = server.requests.filter { it.path.startsWith("/aipaint/") }
        for (request in signed) {
            // The signature is recomputed from the request's own headers: the lowercase hex
            // SHA-256 of appVersion, duid and timestamp joined as query-style pairs.
            val stamp = "appVersion=${request.header("appVersion")}&duid=${request.header("duid")}&timestamp=${request.header("timestamp")}"
            assertEquals(sha256(stamp), request.header("signature"))
            assertEquals(DeviceUtils.getDuId(), request.header("duid"))
            assertEquals("com.oplus.aipaint", request.header("clientSource"))
            // fromString throws if requestId is not a UUID, which fails the test.
            UUID.fromString(request.header("requestId"))
        }
        // If the set is as large as the list, no two signed requests share a requestId.
        assertEquals(signed.size, signed.map { it.header("requestId") }.toSet().size)
        // The PUT of the picture goes to the presigned URL unsigned.
        assertEquals(null, server.lastRequest("/upload/$key").header("signature"))
    }

    @Test
    fun serverErrorCodeAndMissingNetworkReachOnFailure() {
        // The injected failure answers that path with code 429 and limit 20. Both reach the
        // caller: the code on the response and the limit inside the task data.
        server.failWith("/aipaint/v1/reimage", 429, 20)
        val limited = await { generateStylizationImage(StylizationGenerateRequest("k", 1, "", false), it, it) }
        assertEquals(429, limited.code)
        assertEquals(20, (limited.data as StylizationTask).limit)

        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saved so the finally block can restore it, which the last check and later tests need.
        val connected = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        try {
            server.clearRequests()
            val offline = await { getChartStyle("0", it, it) }
            // With no active network, the call reports -1004 and nothing reaches the server apart
            // from stray theme file fetches.
            assertEquals(-1004, offline.code)
            assertEquals(emptyList<Any>(), server.requests.filterNot { "/files/theme-" in it.path })
        } finally {
            shadowOf(cm).setActiveNetworkInfo(connected)
        }
        // Once the network is restored, the same call no longer reports -1004.
        assertNotEquals(-1004, await { getChartStyle("0", it, it) }.code)
    }

    @Test
    fun aSuccessCallbackThatThrowsIsNotAlsoReportedAsFailure() {
        var failures = 0
        // The call runs on IO while this thread pumps the main looper, so callbacks posted there
        // can run. The loop gives up after 20 s.
        val job = CoroutineScope(Dispatchers.IO).launch {
            // The success lambda throws. The test passes only if the failure lambda is never
            // called.
            getChartStyle("0", { throw IllegalStateException("the caller's own slip") }, { failures++ })
        }
        val deadline = System.currentTimeMillis() + 20_000
        while (!job.isCompleted) {
            check(System.currentTimeMillis() < deadline) { "no end of the api call" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(0, failures)
    }

    @Test
    fun anEncryptedHostsPlainErrorPageStaysReadable() {
        // A fresh 2048-bit RSA public key, Base64-encoded without line wraps, is registered for
        // "localhost", so the interceptor treats that host as encrypted.
        val key = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public
        CryptKitRegistry.registerServiceKms("localhost", Base64.encodeToString(key.encoded, Base64.NO_WRAP))
        val client = OkHttpClient.Builder().addInterceptor(SignHeaderInterceptor()).build()
        // Only the host name changes to match the registered key; the request still goes to the
        // same test server.
        val url = server.baseUrl.replace("127.0.0.1", "localhost") + "/files/none.png"
        client.newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(404, it.code)
            // The plain 404 body reaches the caller unchanged.
            assertEquals("not found", it.body!!.string())
        }
    }

    /**
     * Lowercase hex, two digits per byte, to match the signature header format.
     */
    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
