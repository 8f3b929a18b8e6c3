package com.oplus.aipaint.stylization

import android.net.Uri
import android.os.Looper
import com.oplus.aipaint.base.forgetFileProviderRoots
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.common.utils.AppContextHolder
import java.io.File
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the stylization tests: an image on disk and waiting on the main looper. */
object StylizationTestKit {

    fun app() = RuntimeEnvironment.getApplication().also {
        AppContextHolder.applicationContext = it
        forgetFileProviderRoots()
    }

    /** A picture file and the image info a caller hands over for it. */
    fun imageInfo(): ImageInfo {
        val file = File(app().cacheDir, "origin-${System.nanoTime()}.png").apply { writeBytes(TestCloud.png()) }
        return ImageInfo().apply { localOriginUri = Uri.fromFile(file) }
    }

    /**
     * Runs the main looper (where the engine publishes) until the condition holds. The looper's
     * clock moves on with the real time waited, so the engine's delayed main-thread steps come due.
     */
    fun waitUntil(timeoutMs: Long = 30_000, what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** Runs a block on a worker thread (Room refuses the main thread) and gives its result. */
    fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        kotlin.concurrent.thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }
}
