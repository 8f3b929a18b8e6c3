package com.oplus.aipaint.enter

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import account.AccountService
import app.prefs.AppSettings
import com.heytap.nearx.tangramconfig.LocalConfigSource
import com.oplus.aipaint.base.forgetFileProviderRoots
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.open.IAiPaintPanelServiceCallback
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A caller app's panel callback: every call it gets, in order, as text. */
class RecordingCallback : IAiPaintPanelServiceCallback.Stub() {
    val events = LinkedBlockingQueue<String>()

    override fun onAiPaintPanelState(sceneName: String?, code: Int, msg: String?) {
        events.add("state $sceneName $code")
    }

    override fun onAiPaintPanelStateEx(requestId: String?, sceneName: String?, code: Int, msg: String?) {
        events.add("stateEx $requestId $sceneName $code")
    }

    override fun onForceStop() {
        events.add("forceStop")
    }

    override fun onUserEvent(sceneName: String?, event: String?, bundle: Bundle?): Bundle? {
        events.add("event $sceneName $event ${bundle?.getInt("disableStatus")}")
        return null
    }

    override fun onUserEventEx(requestId: String?, sceneName: String?, event: String?, bundle: Bundle?): Bundle? {
        events.add("eventEx $requestId $sceneName $event ${bundle?.getString("uri")}")
        return null
    }

    /**
     * Waits for the next call that [wanted] accepts, skipping the others and running the main
     * looper (and its clock) meanwhile; null when none comes.
     */
    fun next(timeoutMs: Long = 3000, wanted: (String) -> Boolean = { true }): String? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val event = events.poll(20, TimeUnit.MILLISECONDS) ?: continue
            if (wanted(event)) return event
        }
        return null
    }

    /** Waits for the next status code (onAiPaintPanelState / Ex). */
    fun nextState(timeoutMs: Long = 3000): String? = next(timeoutMs) { it.startsWith("state") }
}

/** The binder as another process sees it: calls go through Parcel and onTransact. */
class RemoteBinder(private val real: IBinder) : IBinder by real {
    override fun queryLocalInterface(descriptor: String): IInterface? = null
}

object EntryTestSupport {
    const val CALLER_UID = 10123
    const val CALLER = "com.example.caller"
    const val DISABLE_CONFIG = "aipaint_function_disable_config"

    /** App state for a signed-in user who has accepted the privacy statement and seen both guides. */
    fun setUp(consentGiven: Boolean = true): Application {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.applicationContext = app
        forgetFileProviderRoots()
        // the device supports the feature (not the secrecy state)
        System.setProperty("com.oplus.aipaint.function_switch", "true")
        AppSettings.shouldShowPrivacyPolicyAlert = !consentGiven
        AppSettings.allowNetworkStatus = consentGiven
        AppSettings.functionOpenStatus = true
        AppSettings.hasShowChartDialog = true
        AppSettings.hasShowStylizationDialog = true
        AccountService.login(Robolectric.buildActivity(Activity::class.java).get()) { _, _ -> }
        shadowOf(app.packageManager).setNameForUid(CALLER_UID, CALLER)
        // binder calls come from the caller's uid
        ShadowBinder.setCallingUid(CALLER_UID)
        flushBusinessThread()
        return app
    }

    /**
     * Starts an activity the way the system would, and remembers it: the local broadcast manager
     * and the panel registry outlive a test, so each test's activities are destroyed after it.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }

    private val controllers = mutableListOf<ActivityController<*>>()

    fun tearDown() {
        controllers.forEach { runCatching { it.destroy() } }
        controllers.clear()
        BusinessBinderManager.reset()
        flushBusinessThread()
        // the sign-in stand-in keeps its account for the whole JVM: sign out again, so the next
        // test meets a device nobody is signed in on
        AccountService::class.java.getDeclaredField("accountId").apply { isAccessible = true }.set(AccountService, null)
        System.clearProperty("com.oplus.aipaint.function_switch")
        System.clearProperty("persist.sys.oplus.region")
        LocalConfigSource.remove(DISABLE_CONFIG)
    }

    /** Waits until the business thread has run everything posted so far. */
    fun flushBusinessThread() {
        val latch = CountDownLatch(1)
        BusinessBinderManager.sendUserEvent(null, "flush", "flush", null) { latch.countDown() }
        latch.await(3, TimeUnit.SECONDS)
    }

    /** A PNG of the given size in the app's cache dir, as a file uri. */
    fun sampleImage(app: Application, width: Int = 400, height: Int = 300): Uri {
        val file = File(app.cacheDir, "sample_${width}x$height.png")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xFF3366CC.toInt())
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    fun panelBundle(uri: Uri?, function: Int = 1, requestId: String? = null) = Bundle().apply {
        putInt("function", function)
        putString("originPackage", CALLER)
        uri?.let { putString("uri", it.toString()) }
        putString("mimetype", "image/png")
        requestId?.let { putString("requestId", it) }
    }
}
