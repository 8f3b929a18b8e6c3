/*
 * Keeps one shared binding to the AI unit service. bind() starts at most one binding at a time and
 * hands out a CountDownLatch. The ServiceConnection sets or clears the service field and informs
 * the registered callbacks, and finishConnecting opens the latch once the binding connects or
 * fails. getService waits on that latch off the main thread, and release() unbinds and opens any
 * pending latch. The lock guards connecting and appContext; service is volatile so that getService
 * can read it without the lock.
 */
package com.oplus.aiunit.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import com.oplus.aisubsystem.sdk.api.callback.ConnectionCallback
import com.oplus.aisubsystem.sdk.common.constant.AiSubSystemConstants
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The binding to the AI unit service (package com.oplus.aiunit). The clients bind on demand; the
 * first binding is shared until release().
 */
object ConnectionManager {
    private const val TAG = "ConnectionManager"
    /**
     * Upper limit of getService's wait off the main thread. After it, the caller gets whatever
     * service is set, possibly null.
     */
    private const val CONNECT_TIMEOUT_MS = 5000L

    /**
     * Copy-on-write, so callbacks can be added or removed from any thread while connection events
     * iterate over them.
     */
    private val callbacks = CopyOnWriteArrayList<ConnectionCallback>()
    private val lock = Any()

    @Volatile
    private var service: IAIUnitService? = null
    /**
     * The context the binding was made with, kept so that unbind() uses the same one; null means
     * there is nothing to unbind.
     */
    private var appContext: Context? = null
    /**
     * Non-null while a bind is in flight; concurrent bind() callers share this latch instead of
     * binding again.
     */
    private var connecting: CountDownLatch? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // queryLocalInterface returns an object only for a binder in this process. Otherwise
            // the cast yields null, and the connection is handled as a null binding.
            val aiUnit = binder?.queryLocalInterface(IAIUnitService.DESCRIPTOR) as? IAIUnitService
            if (aiUnit == null) {
                onNullBinding(name)
                return
            }
            service = aiUnit
            AILog.i(TAG, "connected to $name")
            callbacks.forEach { it.onServiceConnected() }
            // Opens the latch only after service is set, so a thread waiting in getService returns
            // the new service.
            finishConnecting()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            callbacks.forEach { it.onServiceDisconnected() }
        }

        override fun onBindingDied(name: ComponentName?) {
            service = null
            callbacks.forEach { it.onBinderDied() }
            // Unbinding after a dead binding clears appContext, so a later bind() starts a fresh
            // binding.
            unbind()
        }

        override fun onNullBinding(name: ComponentName?) {
            AILog.e(TAG, "AI unit service not available: $name")
            callbacks.forEach { it.onServiceConnectFailed(ErrorCode.kErrorNotReady.value(), "AI unit service not available") }
            unbind()
            finishConnecting()
        }
    }

    @JvmStatic
    fun init(context: Context, callback: ConnectionCallback?, debug: Boolean) {
        callback?.let { registerConnectionCallback(it) }
        bind(context)
    }

    @JvmStatic
    fun registerConnectionCallback(callback: ConnectionCallback) {
        // addIfAbsent keeps one registration per callback, so repeated init calls do not duplicate
        // notifications.
        callbacks.addIfAbsent(callback)
    }

    @JvmStatic
    fun unregisterConnectionCallback(callback: ConnectionCallback) {
        callbacks.remove(callback)
    }

    @JvmStatic
    fun release() {
        unbind()
        service = null
        // Opens any pending latch, so threads waiting in getService stop waiting and see null.
        finishConnecting()
    }

    /**
     * Starts binding unless bound or binding already; returns the latch that opens when the
     * binding settles.
     */
    fun bind(context: Context): CountDownLatch {
        synchronized(lock) {
            // The in-flight latch is returned even if the caller passes another context; the first
            // caller's application context is the one bound.
            connecting?.let { return it }
            val latch = CountDownLatch(1)
            if (service != null) {
                // Already connected: the latch is opened at once, so callers waiting on it return
                // immediately.
                latch.countDown()
                return latch
            }
            connecting = latch
            val ctx = context.applicationContext ?: context
            appContext = ctx
            val intent = Intent(AiSubSystemConstants.AIUNIT_SERVICE_ACTION).setComponent(
                ComponentName(AiSubSystemConstants.AIUNIT_PACKAGE_NAME, AiSubSystemConstants.AIUNIT_SERVICE_CLASS_NAME)
            )
            // Any exception thrown by bindService counts as a failed bind.
            val bound = runCatching { ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE) }.getOrDefault(false)
            if (!bound) {
                AILog.e(TAG, "bindService failed")
                callbacks.forEach { it.onServiceConnectFailed(ErrorCode.kErrorNotReady.value(), "bindService failed") }
                // On failure the state is reset and the latch opened. The next bind() then tries
                // again, and waiters stop at once with a null service.
                appContext = null
                connecting = null
                latch.countDown()
            }
            return latch
        }
    }

    /**
     * The connected service, binding first if needed. Off the main thread it waits for the
     * binding to settle; on the main thread it returns what is there now.
     */
    fun getService(context: Context): IAIUnitService? {
        service?.let { return it }
        val latch = bind(context)
        // The main thread never blocks here. It gets null until onServiceConnected runs, and
        // Android delivers that callback on the main thread itself.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            latch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        }
        return service
    }

    private fun finishConnecting() {
        synchronized(lock) {
            connecting?.countDown()
            connecting = null
        }
    }

    private fun unbind() {
        synchronized(lock) {
            // Unbinding a connection that is no longer registered throws; runCatching absorbs
            // that, so release() may be called repeatedly.
            appContext?.let { runCatching { it.unbindService(connection) } }
            appContext = null
        }
    }
}
