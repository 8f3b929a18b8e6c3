/*
 * Gathers process-wide tracing helpers: Parcel round trips, Base64 conversion, span and trace id
 * builders, a process and module key pair, and a shared looper thread. The pid, the process span
 * id and the looper are built lazily on first use and then cached, and every trace id draws on one
 * atomic counter.
 */
package com.oplus.utrace.utils

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.util.Base64
import com.oplus.utrace.sdk.UTraceApp
import com.oplus.utrace.sdk.internal.SdkConfig
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object TraceUtil {

    /**
     * Seeded below Short.MAX_VALUE; generateTraceId keeps only its low 12 bits.
     */
    private val spanCounter = AtomicInteger((Math.random() * Short.MAX_VALUE).toInt())

    private val myPidLazy = lazy { Process.myPid() }
    private val defaultSpanIdLazy = lazy { buildProcessSpanId() }
    private val commonThreadLazy = lazy { startLooper("UTrace.Sdk.CommonLooper") }

    @JvmStatic
    fun marshallParcelable(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    @JvmStatic
    fun <T> unmarshallParcelable(creator: Parcelable.Creator<T>, bytes: ByteArray): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the position at the end, so it is rewound before the creator reads.
        parcel.setDataPosition(0)
        val p = creator.createFromParcel(parcel)
        parcel.recycle()
        return p
    }

    @JvmStatic
    fun decodeBase64(s: String): ByteArray = runCatching {
        Base64.decode(s, Base64.DEFAULT)
    }.getOrDefault(ByteArray(0))

    @JvmStatic
    fun encodeBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.DEFAULT)

    @JvmStatic
    fun defaultSpanId(): String = defaultSpanId

    /**
     * Null falls back to the process span id; "abc" becomes "s_abc".
     */
    @JvmStatic
    fun toSpanId(spanId: String?): String = spanId?.let { "s_$spanId" } ?: defaultSpanId

    /**
     * The counter is masked to 0..4095 and shifted to 1000..5095, e.g. 4097 gives 1001; the pid is
     * zero-padded to five digits, e.g. 123 becomes 00123.
     */
    @JvmStatic
    fun generateTraceId(): String = String.format(
        Locale.ENGLISH,
        "7f000001%d%d%05d",
        System.currentTimeMillis(),
        (spanCounter.getAndIncrement() and 0xfff) + 1000,
        myPid,
    )

    @JvmStatic
    fun describeModule(that: Any? = null): String =
        "[${UTraceApp.moduleName}|${ProcessUtils.getProcessName(UTraceApp.context)}]"


    // Span id of this process: pid plus the identity hash of the class loader (or the class itself).
    @JvmStatic
    private fun buildProcessSpanId(): String = "p_${myPid}_${
        System.identityHashCode(TraceUtil::class.java.classLoader ?: TraceUtil::class.java).let {
            Integer.toHexString(
                it,
            )
        }
    }"


    private val defaultSpanId get() = defaultSpanIdLazy.value
    private val myPid get() = myPidLazy.value

    @JvmStatic
    fun buildProcessModuleKey(
        context: Context,
        moduleName: String,
        addPid: Boolean,
    ): Pair<String, String> {
        val regex = "[^0-9a-zA-Z]+".toRegex()
        // First: the text after the last colon (blank gives unknown), else main, or main plus the
        // hex pid, e.g. pid 255 gives main_00ff. Second: the package and module joined with an
        // underscore. Runs of non-alphanumerics become underscores in both, e.g. com.a.b and
        // my-mod give com_a_b_my_mod.
        val processName = ProcessUtils.getProcessName(context).let {
            when {
                it.contains(':') -> {
                    it.substring(it.lastIndexOf(':') + 1).let { p ->
                        p.ifBlank { "unknown" }
                    }
                }
                addPid -> String.format("main_%04x", myPid)
                else -> "main"
            }
        }.replace(regex, "_") to arrayOf(context.packageName, moduleName).joinToString("_")
            .replace(regex, "_")
        return processName
    }

    /**
     * A null from a failed start is cached too, so it is never retried.
     */
    fun getCommonThread(): LooperThread? = commonThreadLazy.value

    @JvmStatic
    fun startLooper(name: String): LooperThread? =
        runCatching { LooperThread(name).also { t -> t.setCallback(LooperCallback()); t.start() } }.getOrNull()

    @JvmStatic
    fun stopLooper() {
        getCommonThread()?.getHandler()?.removeCallbacksAndMessages(null)
        getCommonThread()?.shutdown()
    }

    @JvmStatic
    fun isEnabled(): Boolean =
        UTraceApp.mEnabled && UTraceApp.context != null && SdkConfig.isEnabled() && ProcessUtils.isProcessEnabled()
}
