/*
 * Runs an upload-then-reimage round trip over OkHttp against a CloudStandInServer created for each
 * test instance and stopped after the test. data() sends an optional JSON body to a server path,
 * requires the reply envelope's code to be 0 and returns its data object. call() reads raw bytes
 * and is used for the PNG upload and the result download. The steps must run in order: get an
 * upload slot, PUT the PNG to its upload_url, start a task with the returned object_key, poll
 * until status 4, then fetch the first image.
 */
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudStandInServerTest {

    private val server = CloudStandInServer().start(0)
    private val client = OkHttpClient()
    private val json = "application/json".toMediaType()

    @After
    fun tearDown() = server.stop()

    private fun call(request: Request): ByteArray = client.newCall(request).execute().use { it.body!!.bytes() }

    private fun data(method: String, path: String, body: String? = null): JsonObject {
        val request = Request.Builder().url(server.baseUrl + path)
            .method(method, body?.toRequestBody(json)).build()
        val envelope = JsonParser.parseString(String(call(request))).asJsonObject
        assertEquals(0, envelope["code"].asInt)
        return envelope["data"].asJsonObject
    }

    @Test
    fun uploadedImageComesBackChangedFromReimageTask() {
        val input = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        // Red x*6 peaks at 234 and green y*8 at 232, so no channel spills into its neighbour.
        for (y in 0 until 30) for (x in 0 until 40) input.setRGB(x, y, (x * 6 shl 16) or (y * 8 shl 8) or 90)
        val png = ByteArrayOutputStream().also { ImageIO.write(input, "png", it) }.toByteArray()

        val upload = data("POST", "/aipaint/v1/uploads", """{"mime_type":"image/png","file_size":${png.size}}""")
        call(Request.Builder().url(upload["upload_url"].asString).put(png.toRequestBody("image/png".toMediaType())).build())
        val key = upload["object_key"].asString
        var task = data("POST", "/aipaint/v1/reimage", """{"object_key":"$key","template_id":1,"prompt":"","watermark":false}""")
        val id = task["id"].asString
        // Polls at most five more times, with no delay between polls.
        repeat(5) { if (task["status"].asInt != 4) task = data("GET", "/aipaint/v1/reimage/$id") }

        assertEquals(4, task["status"].asInt)
        val url = task["images"].asJsonArray[0].asJsonObject["image_url"].asString
        val result = ImageIO.read(ByteArrayInputStream(call(Request.Builder().url(url).build())))
        assertNotNull(result)
        assertEquals(40, result.width)
        // At (13,7) the input is 0x4E385A; 0xFFFFFF minus the pixel (which carries alpha 0xFF)
        // masks to 0xB1C7A5, each channel inverted.
        assertEquals(0xFFFFFF - input.getRGB(13, 7) and 0xFFFFFF, result.getRGB(13, 7) and 0xFFFFFF)
    }
}
