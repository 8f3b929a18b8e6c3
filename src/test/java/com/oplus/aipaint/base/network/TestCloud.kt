package com.oplus.aipaint.base.network

import android.os.Looper
import com.oplus.aipaint.base.network.api.response.ApiResponse
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicReference
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import stubserver.CloudStandInServer
import text.SERVER_URL_PROPERTY

/**
 * The stand-in server for tests, one per test process: HostManager keeps the first address it
 * resolves for the life of the process, so every test talks to this one.
 */
object TestCloud {
    val server: CloudStandInServer by lazy {
        CloudStandInServer().start(0).also { System.setProperty(SERVER_URL_PROPERTY, it.baseUrl) }
    }

    /** A small PNG whose colours vary over the picture. */
    fun png(width: Int = 40, height: Int = 30): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width) image.setRGB(x, y, (x * 6 shl 16) or (y * 8 shl 8) or 90)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /**
     * Runs an ApiEx call off the main thread and idles the main looper (where ApiEx delivers its
     * callbacks) until onSuccess or onFailure has given a response.
     */
    fun await(call: suspend CoroutineScope.(done: suspend (ApiResponse<*>) -> Unit) -> Unit): ApiResponse<*> {
        val result = AtomicReference<ApiResponse<*>>()
        CoroutineScope(Dispatchers.IO).launch { call { result.set(it) } }
        val deadline = System.currentTimeMillis() + 20_000
        while (result.get() == null) {
            check(System.currentTimeMillis() < deadline) { "no answer from the api call" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result.get()
    }
}
