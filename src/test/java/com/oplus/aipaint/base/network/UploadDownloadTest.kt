/*
 * Checks the upload path and the file downloader against the shared test server from TestCloud.
 * The test uploads a generated PNG through uploadFile and reads the server's recorded requests:
 * one metadata POST followed by one PUT of the exact bytes. A second upload of the same picture
 * must be answered without a request. The test then downloads a template image named by the
 * template list, and a file the server lacks. The download helper blocks on a latch until the
 * listener reports onComplete or onReset.
 */
package com.oplus.aipaint.base.network

import android.net.Uri
import com.oplus.aipaint.base.network.TestCloud.await
import com.oplus.aipaint.base.network.api.CloudPaintApi
import com.oplus.aipaint.base.network.api.entity.UpLoads
import com.oplus.aipaint.base.network.api.uploadFile
import com.oplus.aipaint.base.network.download.EmptyDownloadListener
import com.oplus.aipaint.base.network.download.FileDownloader
import com.oplus.aipaint.common.utils.AppContextHolder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadDownloadTest {

    private val server = TestCloud.server
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        // The server and its request log live for the whole process, so clearing the log lets the
        // test assert the exact requests this run makes.
        server.clearRequests()
    }

    @Test
    fun imageIsUploadedOnceAndServedFileIsDownloaded() {
        val png = TestCloud.png()
        // A file name built from nanoTime is new on every run.
        val picture = File(app.cacheDir, "picture-${System.nanoTime()}.png").apply { writeBytes(png) }
        val uri = Uri.fromFile(picture)

        // The same lambda is passed as both the success and the failure callback, so await returns
        // on either outcome.
        val uploaded = await { uploadFile(uri, it, it) }.data as UpLoads
        val key = uploaded.objectKey!!
        assertEquals(uploaded.uploadUrl, server.baseUrl + "/upload/" + key)
        // SVG previews an earlier chart run's catalogue sync fetches may still be landing
        val requests = { server.requests.filterNot { "/files/theme-" in it.path } }
        assertEquals(listOf("POST /aipaint/v1/uploads", "PUT /upload/$key"), requests().map { it.toString() })
        // The metadata POST carries the picture's size in a file_size field equal to png.size,
        // before the bytes themselves go out in the PUT.
        assertTrue(requests()[0].bodyText().contains("\"file_size\":${png.size}"))
        assertArrayEquals(png, requests()[1].body)
        // The same picture again comes from the cache, with no request.
        assertEquals(key, (await { uploadFile(uri, it, it) }.data as UpLoads).objectKey)
        assertEquals(2, requests().size)

        val url = runBlocking { CloudPaintApi.instance.getStylizationTemplates("0") }.body()!!.getTemplateItems()[0].templateImageUrl
        // Fetching the URL directly gives the bytes the server serves, so the downloaded file can
        // be compared byte for byte.
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        val dest = File(app.filesDir, "download/template.png")
        assertEquals("complete", download(url, dest))
        assertArrayEquals(served, dest.readBytes())

        val missing = File(app.filesDir, "download/missing.png")
        assertEquals("reset", download(server.baseUrl + "/files/none.png", missing))
        // onReset comes just before the file is deleted.
        val deadline = System.currentTimeMillis() + 2_000
        // Polls for up to two seconds, because the file can still exist for a moment after
        // onReset.
        while (missing.exists() && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertFalse(missing.exists())
    }

    private fun download(url: String, dest: File): String {
        // The latch holds the test until one listener callback fires; countDown before await also
        // makes the write to outcome visible to this thread.
        val latch = CountDownLatch(1)
        var outcome = ""
        runBlocking {
            FileDownloader.download(url, dest, object : EmptyDownloadListener() {
                override fun onReset() {
                    outcome = "reset"
                    latch.countDown()
                }

                override fun onComplete(file: File) {
                    outcome = "complete"
                    latch.countDown()
                }
            })
        }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return outcome
    }
}
