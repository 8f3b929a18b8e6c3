/*
 * Tests the media and text mark clients against the AI unit service running in the same process.
 * setUp binds the service's binder to the component the clients connect to, and contentUri backs
 * content URIs with files in the app's files directory. Each client call takes a session id and a
 * callback, and both callbacks add to one shared results list. awaitResult idles the main looper
 * until an entry arrives, then demands exactly one. The tests cover a visible mark plus metadata
 * on a PNG, a mark line added to text, refusal of a file URI, a timeout that answers once, and
 * rebinding after a release during a pending bind.
 */
package com.oplus.aiunit.open.aigcmark

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import com.oplus.aiunit.core.AIUnitService
import com.oplus.aiunit.core.ConnectionManager
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.open.aigcmark.media.MediaMarkCallback
import com.oplus.aiunit.open.aigcmark.media.MediaMarkClient
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkAIGCRole
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkFailResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkManufacturer
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkSuccResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkType
import com.oplus.aiunit.open.aigcmark.media.params.MediaType
import com.oplus.aiunit.open.aigcmark.text.TextMarkCallback
import com.oplus.aiunit.open.aigcmark.text.TextMarkClient
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkAIGCRole
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkFailResult
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkManufacturer
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkSuccResult
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkType
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import v1.ApiService
import v1.DynamicState

/**
 * Native graphics mode keeps real pixels in bitmaps, which the image test decodes and reads back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AigcMarkClientTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled from callbacks that may run off the test thread, so adds and the final read are
     * synchronized.
     */
    private val results = mutableListOf<Any>()

    @Before
    fun setUp() {
        // the AI unit app "installed": its service answers the binding
        val binder = Robolectric.setupService(AIUnitService::class.java).onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.oplus.aiunit", "com.oplus.aiunit.core.AIUnitService"), binder)
    }

    /** content://test.files/<name> reads and writes the app's file <name>, as the app's FileProvider would. */
    private fun contentUri(name: String): Uri {
        val uri = Uri.parse("content://test.files/$name")
        val file = File(app.filesDir, name)
        // Each open of the URI opens a new stream on the file, so the same URI can be read or
        // written more than once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        shadowOf(app.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        return uri
    }

    private fun awaitResult(): Any {
        val end = System.currentTimeMillis() + 10_000
        // Gives up after 10 s. single() then fails on no answer, and also on two answers, so a
        // callback firing twice is caught.
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return synchronized(results) { results.single() }
    }

    private val mediaCallback = object : MediaMarkCallback {
        override fun onSuccess(result: MediaMarkSuccResult) { synchronized(results) { results.add(result) } }
        override fun onFailure(errInfo: MediaMarkFailResult) { synchronized(results) { results.add(errInfo) } }
    }

    private val textCallback = object : TextMarkCallback {
        override fun onSuccess(result: TextMarkSuccResult) { synchronized(results) { results.add(result) } }
        override fun onFailure(errInfo: TextMarkFailResult) { synchronized(results) { results.add(errInfo) } }
    }

    @Test
    fun marksImageWithVisibleMarkAndMetadata() {
        val bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        File(app.filesDir, "in.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The output file exists before the call, so the registered output stream has a file to
        // write to.
        File(app.filesDir, "out.png").writeBytes(ByteArray(0))

        MediaMarkClient(app).markMediaAIGCMark(contentUri("in.png"), MediaType.IMAGE, MediaMarkManufacturer.entries.first(),
            MediaMarkAIGCInfo(MediaMarkAIGCRole.PRODUCER, "0062"), listOf(MediaMarkType.EXPLICIT),
            contentUri("out.png"), "scene", "s1", 0L, mediaCallback)

        val result = awaitResult().also { assertTrue(it.toString(), it is MediaMarkSuccResult) } as MediaMarkSuccResult
        assertEquals("s1", result.sessionId)
        // The test expects both a visible mark and a metadata entry, even though only EXPLICIT was
        // requested.
        assertEquals(mapOf(MediaMarkType.EXPLICIT to 1, MediaMarkType.METADATA to 1), result.markDetail)
        val out = File(app.filesDir, "out.png")
        val marked = out.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The mark is expected in the bottom-left corner: pixel (0, 79) has MARK_COLOR while pixel
        // (79, 0) at the top right stays white.
        assertEquals(AIUnitService.MARK_COLOR, marked.getPixel(0, 79))
        assertEquals(Color.WHITE, marked.getPixel(79, 0))
        // The EXIF image description must carry the code passed in the AIGC info.
        assertTrue(ExifInterface(out.path).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)!!.contains("0062"))
    }

    @Test
    fun marksDocumentWithMarkLine() {
        File(app.filesDir, "in.txt").writeText("chart text")
        File(app.filesDir, "out.txt").writeText("")

        TextMarkClient(app).markTextAIGCMark(contentUri("in.txt"), TextMarkManufacturer.entries.first(),
            TextMarkAIGCInfo(TextMarkAIGCRole.PRODUCER, "0062"), listOf(TextMarkType.EXPLICIT, TextMarkType.METADATA),
            contentUri("out.txt"), "scene", "t1", 10_000L, textCallback)

        val result = awaitResult().also { assertTrue(it.toString(), it is TextMarkSuccResult) } as TextMarkSuccResult
        assertEquals("t1", result.sessionId)
        assertEquals(1, result.markDetail[TextMarkType.EXPLICIT])
        val out = File(app.filesDir, "out.txt").readText()
        // The original text stays first, followed by a newline and the mark line.
        assertTrue(out.startsWith("chart text\n"))
        assertTrue(out.contains("[AIGC] role=producer code=0062"))
    }

    @Test
    fun fileUriIsRefusedWithInvalidParam() {
        // A file URI, not a content URI, is answered through the callback with an
        // invalid-parameter failure.
        val file = Uri.fromFile(File(app.filesDir, "in.png"))
        MediaMarkClient(app).markMediaAIGCMark(file, MediaType.IMAGE, MediaMarkManufacturer.entries.first(),
            MediaMarkAIGCInfo(MediaMarkAIGCRole.PRODUCER, "0062"), listOf(MediaMarkType.EXPLICIT),
            contentUri("out.png"), "scene", "s2", 0L, mediaCallback)

        val failure = awaitResult() as MediaMarkFailResult
        assertEquals(ErrorCode.kErrorInvalidParam.value(), failure.errCode)
    }

    @Test
    fun timeoutAnswersOnceAndDropsTheLateResult() {
        // Built directly with a 50 ms limit. Idling 100 ms of looper time runs the timeout before
        // the late success and failure arrive, and those must add nothing.
        val callback = MediaMarkClient(app).MediaMarkFinishCallback("scene", "s3", 50L, ApiService(), DynamicState(), mediaCallback)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val late = DynamicState().apply {
            params.putString("custom::json_result_media_mark", """{"sceneId":"scene","sessionId":"s3","markResult":0,"markDetail":{}}""")
        }
        callback.onInferenceSuccess(late)
        callback.onInferenceFailure(ErrorCode.kErrorProcessFail.value(), "late")

        val failure = results.single() as MediaMarkFailResult
        assertEquals(ErrorCode.kErrorTimeOut.value(), failure.errCode)
    }

    @Test
    fun releaseWhileBindingLetsTheNextBindConnect() {
        // Starts from no connection. The first bind is released while still pending, before the
        // looper delivers a connection.
        ConnectionManager.release()
        val pending = ConnectionManager.bind(app)
        ConnectionManager.release()
        val again = ConnectionManager.bind(app)
        // After the release, bind gives a new object, and its count reaches 0 once the looper has
        // delivered the connection.
        assertTrue(again !== pending)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, again.count)
    }
}
