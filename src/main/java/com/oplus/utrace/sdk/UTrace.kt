/*
 * Public tracing entry points create or take trace contexts, keep the caller thread's current one
 * in a ThreadLocal, and post all record work to the handler of UTraceManager.ioThread. The
 * caller's thread only builds contexts, sets or clears the ThreadLocal and writes debug logs.
 * Every record function receives its context as an argument, passes it through toContextV2 and
 * logs at a level chosen by sampling state. A record is added through UTraceManager.addTrace2 only
 * when TraceUtil.isEnabled() and, except for startHead, the context's valid flag is VALID.
 * Exceptions inside the runCatching blocks are logged, not rethrown.
 */
package com.oplus.utrace.sdk

import android.text.TextUtils
import android.util.Log
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.SpanType
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.sdk.internal.ApiService
import com.oplus.utrace.sdk.internal.UTraceManager
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.TraceUtil
import com.oplus.utrace.utils.WebViewBridgeRegistry
import java.util.concurrent.atomic.AtomicInteger

/**
 * Title: UTrace
 *
 * Description:
 * 全链路调试SDK对外接口
 *
 * UTraceContext存放在ThreadLocal中。
 */
object UTrace {
    private const val TAG = "UTrace.Sdk"

    /**
     * Shared by every thread. newNodeId masks the value with 0x7FFFFFFF, so after the counter
     * wraps past Int.MAX_VALUE the sequence stays non-negative; Int.MIN_VALUE masks to 0.
     */
    private val spanIdCounter = AtomicInteger(0)
    /**
     * isSampled(traceId) only changes the level at which log lines are printed; it never decides
     * whether addTrace2 runs.
     */
    private val sampler = WebViewBridgeRegistry()
    /**
     * Set by start, startHead and setContext, and removed by end and clearContext; the io-thread
     * record functions never read it because they get their context as an argument.
     */
    private val currentContext: ThreadLocal<UTraceContext> = ThreadLocal()
    /**
     * 业务处理完毕
     */
    @JvmOverloads
    @JvmStatic
    fun end(myCtx: UTraceContext, completionType: CompletionType = CompletionType.GOAHEAD, crossDevice: Boolean = false) {
        // If the io thread or its handler is not yet available, the call is dropped silently and
        // nothing is recorded.
        UTraceManager.ioThread?.handler?.post {
            recordEnd(myCtx, completionType)
        }
        // This runs at once on the caller's thread, possibly before recordEnd executes, which is
        // harmless because recordEnd uses the captured myCtx. It removes whatever context the
        // thread holds, so ending a child span leaves no context rather than restoring the parent.
        clearContext()
    }

    /**
     * 基于 myCtx 开始新的节点
     */
    @JvmOverloads
    @JvmStatic
    fun start(myCtx: UTraceContext?, spanId: String? = null, spanName: String? = null): UTraceContext {
        // toContextV2 returns null for a null context, an empty trace id or a span id longer than
        // 20 chars. In that case a fresh trace begins: a new trace id, no parent, CodeSpans type,
        // INVALID flag and null tag, so recordStart will add no record for it.
        val v2 = toContextV2(myCtx)
        val traceId = v2?.traceID ?: TraceUtil.generateTraceId()
        val nodeId = newNodeId(spanId)
        // The passed context's current node becomes the parent, so the new node is its child and
        // shares its trace id, span type, valid flag and tag.
        val parent = v2?.current
        val spanType = v2?.spanType ?: SpanType.CodeSpans.value
        val valid = v2?.valid ?: UTraceContextV2.Valid.INVALID.value
        val tag = v2?.tag

        val newCtx = UTraceContextV2(traceId, nodeId, parent, spanType, valid, tag)
        // Set before the record is posted, so getContext() on this thread returns the child
        // immediately.
        setContext(newCtx)
        UTraceManager.ioThread?.handler?.post {
            // The ThreadLocal context is set above on the caller's thread; recordStart runs on
            // the io thread.
            recordStart(newCtx, spanName)
        }
        return newCtx
    }

    /**
     * 链路开始
     */
    @JvmOverloads
    @JvmStatic
    fun startHead(spanId: String? = null,
                  spanName: String? = null,
                  spanType: SpanType = SpanType.CodeSpans): UTraceContext {
        val traceId = TraceUtil.generateTraceId()
        val nodeId = newNodeId(spanId)
        // Never takes a parent context: each call starts a new trace with a new trace id and no
        // parent.
        val newCtx = UTraceContextV2(traceId, nodeId, null, spanType.value)
        setContext(newCtx)

        UTraceManager.ioThread?.handler?.post {
            // Unlike recordStart, recordStartHead checks only TraceUtil.isEnabled(), not the valid
            // flag.
            recordStartHead(newCtx, spanName, spanType)
        }

        return newCtx
    }

    /**
     * 业务失败
     */
    @Deprecated("请使用带 error code 的接口")
    @JvmStatic
    fun error(myCtx: UTraceContext, errorInfo: String) {
        // Only when debug logging is on, the deprecation warning is logged with an
        // IllegalAccessException attached so its stack trace shows the caller.
        if (Logs.isDebugEnabled()) {
            Logs.debug(TAG, "error() myCtx=$myCtx errorInfo=$errorInfo")

            val warnInfo = StringBuilder()
                .append("error(UTraceContext, String) 方法已废弃，")
                .append("请调用 error(UTraceContext, Int, String) 方法。")
            Logs.warn(TAG, warnInfo.toString(), IllegalAccessException("本方法已废弃"))
        }

        UTraceManager.ioThread?.handler?.post {
            // recordErrorInfo derives the error code from the text, because this overload has
            // none.
            recordErrorInfo(myCtx, errorInfo)
        }
    }

    @JvmStatic
    fun error(myCtx: UTraceContext, errorCode: Int, errorInfo: String) {
        if (Logs.isDebugEnabled()) {
            Logs.debug(TAG, "error() myCtx=$myCtx errorCode=$errorCode errorInfo=$errorInfo")
        }

        UTraceManager.ioThread?.handler?.post {
            recordErrorCode(myCtx, errorCode, errorInfo)
        }
    }

    @JvmStatic
    fun addSpanTags(myCtx: UTraceContext, tags: Map<String, String>) {
        if (Logs.isDebugEnabled()) {
            Logs.debug(TAG, "addSpanTags() myCtx=$myCtx tags=$tags")
        }

        UTraceManager.ioThread?.handler?.post {
            recordSpanTags(myCtx, tags)
        }
    }

    @JvmStatic
    fun addTraceTags(myCtx: UTraceContext, tags: Map<String, String>) {
        if (Logs.isDebugEnabled()) {
            Logs.debug(TAG, "addTraceTags() myCtx=$myCtx tags=$tags")
        }

        UTraceManager.ioThread?.handler?.post {
            recordTraceTags(myCtx, tags)
        }
    }

    @JvmStatic
    fun clearContext() {
        // remove() rather than set(null) drops the thread's entry entirely; getContext() then
        // returns null.
        currentContext.remove()
    }

    @JvmStatic
    fun getContext(): UTraceContext? {
        return currentContext.get()
    }

    private fun recordSpanTags(myCtx: UTraceContext, tags: Map<String, String>) {
        runCatching {
            // runCatching is inline, so this return leaves recordSpanTags itself. The log line is
            // written even for invalid contexts, because the validity check comes after it.
            val v2 = toContextV2(myCtx) ?: return
            val isSampling = sampler.isSampled(myCtx.traceID)
            logTrace(v2, Log.INFO, "addSpanTags, tags: $tags", isSampling)

            if (v2.valid != UTraceContextV2.Valid.VALID.value || !TraceUtil.isEnabled()) {
                return
            }

            // Start time 0 and end time now, with Status.START and type SPAN_TAG; the tags map is
            // passed as given.
            UTraceManager.addTrace2(v2,
                0,
                System.currentTimeMillis(),
                UTraceRecordV2.Status.START,
                UTraceRecordV2.RecordType.SPAN_TAG,
                tags = tags)

        }.onFailure {
            Logs.error(TAG, "addSpanTags failure " + it.message, it)
        }
    }

    private fun recordTraceTags(myCtx: UTraceContext, tags: Map<String, String>) {
        runCatching {
            val v2 = toContextV2(myCtx) ?: return
            val isSampling = sampler.isSampled(myCtx.traceID)
            logTrace(v2, Log.INFO, "addTraceTags, tags: $tags", isSampling)

            if (v2.valid != UTraceContextV2.Valid.VALID.value || !TraceUtil.isEnabled()) {
                return
            }

            // Same layout as recordSpanTags, but with type TRACE_TAG.
            UTraceManager.addTrace2(v2,
                0,
                System.currentTimeMillis(),
                UTraceRecordV2.Status.START,
                UTraceRecordV2.RecordType.TRACE_TAG,
                tags = tags)

        }.onFailure {
            Logs.error(TAG, "addTraceTags failure " + it.message, it)
        }
    }

    private fun toContextV2(ctx: UTraceContext?): UTraceContextV2? {
        if (ctx == null) {
            return null
        }

        // 没有 traceID 的上下文不处理
        if (TextUtils.isEmpty(ctx.traceID)) {
            return null
        }

        // A 20-char limit on parent and current span ids; contexts exceeding it are rejected here,
        // not truncated, and every call using them records nothing.
        if (ctx.parent != null && ctx.parent!!.getSpanID().length > 20) {
            return null
        }

        if (ctx.current.getSpanID().length > 20) {
            return null
        }

        // Contexts that are not UTraceContextV2 are converted with fromLegacyObj.
        return if (ctx is UTraceContextV2) {
            ctx
        } else {
            UTraceContextV2.fromLegacyObj(ctx)
        }
    }

    private fun truncateErrorInfo(errorInfo: String): String {
        // Caps stored error text at 500 UTF-16 chars: a 620-char message keeps its first 500, and
        // a 500-char one is kept whole.
        val maxErrorLen = 500
        return if (errorInfo.length <= maxErrorLen) {
            errorInfo
        } else {
            errorInfo.substring(0, maxErrorLen)
        }
    }

    private fun truncateSpanId(spanId: String): String {
        // A 25-char span id keeps its first 20 chars before TraceUtil.toSpanId is applied.
        return if (spanId.length <= 20) {
            spanId
        } else {
            spanId.substring(0, 20)
        }
    }

    private fun recordEnd(myCtx: UTraceContext, completionType: CompletionType) {
        runCatching {
            val v2 = toContextV2(myCtx) ?: return
            val traceId = v2.traceID
            val isSampling = sampler.isSampled(traceId)
            logTrace(v2, Log.INFO, "end, completionType: $completionType", isSampling)

            if (v2.valid == UTraceContextV2.Valid.VALID.value && TraceUtil.isEnabled()) {
                val now = System.currentTimeMillis()
                // GOAHEAD, and any other value besides COMPLETE and RETURN, maps to END_GO_AHEAD.
                val status = when (completionType) {
                    CompletionType.COMPLETE -> UTraceRecordV2.Status.END_COMPLETE
                    CompletionType.RETURN -> UTraceRecordV2.Status.END_RETURN
                    else -> UTraceRecordV2.Status.END_GO_AHEAD
                }
                // An end record puts the time in the end slot with start 0, the reverse of
                // recordStart.
                UTraceManager.addTrace2(v2,
                    0,
                    now,
                    status,
                    UTraceRecordV2.RecordType.END)
            }
        }.onFailure {
            Logs.error(TAG, "UTrace.end failure " + it.message, it)
        }
    }

    private fun recordErrorInfo(myCtx: UTraceContext, errorInfo: String) {
        runCatching {
            val v2: UTraceContextV2 = toContextV2(myCtx) ?: return
            // Blank text, meaning empty or whitespace only, gives code -1; any other text gives
            // -3.
            val errCode = if (errorInfo.isBlank()) {
                -1
            } else {
                -3
            }

            recordError(v2, errCode, errorInfo)
        }.onFailure {
            Logs.error(TAG, "error() failure " + it.message, it)
        }
    }

    private fun recordErrorCode(myCtx: UTraceContext, errorCode: Int, errorInfo: String) {
        runCatching {
            val v2 = toContextV2(myCtx) ?: return
            recordError(v2, errorCode, errorInfo)
        }.onFailure {
            Logs.error(TAG, "UTrace.error failure " + it.message, it)
        }
    }

    private fun recordError(ctx: UTraceContextV2, errorCode: Int, errorInfo: String) {
        // isSampling defaults to true here, so error lines drop to DEBUG only when ApiService's
        // sampling state says this span type is not sampled.
        logTrace(ctx, Log.ERROR, "error, errorCode: $errorCode, errorInfo: $errorInfo")

        if (ctx.valid == UTraceContextV2.Valid.VALID.value && TraceUtil.isEnabled()) {
            UTraceManager.addTrace2(
                ctx,
                0,
                System.currentTimeMillis(),
                UTraceRecordV2.Status.START,
                UTraceRecordV2.RecordType.ERROR,
                errorCode,
                truncateErrorInfo(errorInfo),
                UTraceRecordV2.StatusError.ERROR.value
            )
        }
    }

    /**
     * A null spanId uses TraceUtil.defaultSpanId(). Otherwise the id is truncated to 20 chars and
     * converted, then paired with the next counter value.
     */
    private fun newNodeId(spanId: String?): NodeID {
        return NodeID(
            if (spanId == null) TraceUtil.defaultSpanId() else TraceUtil.toSpanId(truncateSpanId(spanId)),
            spanIdCounter.getAndIncrement() and 0x7FFFFFFF
        )
    }

    private fun recordFlag(myCtx: UTraceContext, flag: Int, value: Long) {
        runCatching {
            val v2 = toContextV2(myCtx) ?: return
            if (v2.valid == UTraceContextV2.Valid.VALID.value && TraceUtil.isEnabled()) {
                // The flag is stored as a one-entry tag map of strings: flag 3 with value 42
                // becomes {"3": "42"}, with type TRACE_FLAG.
                UTraceManager.addTrace2(
                    v2,
                    0,
                    System.currentTimeMillis(),
                    UTraceRecordV2.Status.START,
                    UTraceRecordV2.RecordType.TRACE_FLAG,
                    tags = mapOf(flag.toString() to value.toString())
                )
            }
        }.onFailure {
            Logs.error(TAG, "setFlag failure " + it.message, it)
        }
    }

    @JvmStatic
    fun setContext(myCtx: UTraceContext) {
        currentContext.set(myCtx)
    }

    @JvmStatic
    fun setFlag(myCtx: UTraceContext, flag: Int, value: Long) {
        // This reads myCtx.traceID on the caller's thread before any toContextV2 check, only to
        // pick INFO or DEBUG for the log line.
        val isSampling = sampler.isSampled(myCtx.traceID)
        Logs.println(if (isSampling) Log.INFO else Log.DEBUG, TAG, "setFlags() myCtx=$myCtx flag=$flag value=$value")

        UTraceManager.ioThread?.handler?.post {
            recordFlag(myCtx, flag, value)
        }
    }

    private fun recordStart(newCtx: UTraceContextV2, spanName: String?) {
        // Logged before and regardless of the valid check, outside runCatching.
        logTrace(newCtx, Log.INFO, "start, spanName: $spanName")

        runCatching {
            val traceSwitch = TraceUtil.isEnabled()
            val isSampling = sampler.isSampled(newCtx.traceID)
            Logs.println(if (isSampling) Log.INFO else Log.DEBUG, TAG,
                "start() parentCtx=${newCtx.parent} myCtx=$newCtx " +
                        "UTraceApp.mEnabled=${UTraceApp.mEnabled} switchOn=$traceSwitch " +
                        "SdkConfig.isEnabled=${ApiService.isEnabled()}")
            // A record is added only when the context is VALID and tracing is switched on;
            // contexts created from a null or rejected parent are INVALID and are skipped.
            val isSha = newCtx.valid == UTraceContextV2.Valid.VALID.value && traceSwitch
            if (isSha) {
                val nowTime = System.currentTimeMillis()
                // The start time is set and the end time is 0; recordEnd later supplies the end
                // time in a separate record.
                UTraceManager.addTrace2(
                    newCtx,
                    nowTime,
                    0,
                    UTraceRecordV2.Status.START,
                    UTraceRecordV2.RecordType.START,
                    spanName = spanName
                )
            }
        }.onFailure {
            Logs.error(TAG, it.message, it)
        }
    }

    private fun recordStartHead(myCtx: UTraceContextV2, spanName: String?, spanType: SpanType) {
        logTrace(myCtx, Log.INFO, "startHead, spanName: $spanName, spanType: $spanType")

        runCatching {
            val traceSwitch = TraceUtil.isEnabled()
            val isSampling = sampler.isSampled(myCtx.traceID)
            Logs.println(if (isSampling) Log.INFO else Log.DEBUG, TAG,
                "startHead() myCtx=$myCtx UTraceApp.mEnabled=${UTraceApp.mEnabled} " +
                        "switchOn=$traceSwitch SdkConfig.isEnabled=${ApiService.isEnabled()}")
            if (traceSwitch) {
                val nowTime = System.currentTimeMillis()
                UTraceManager.addTrace2(
                    myCtx,
                    nowTime,
                    0,
                    UTraceRecordV2.Status.START,
                    UTraceRecordV2.RecordType.START,
                    spanName = spanName
                )
            }
        }.onFailure {
            Logs.error(TAG, it.message, it)
        }
    }

    /**
     * The level starts at expectLevel and drops to DEBUG if sampling is off for this span type
     * (CodeSpans checks code sampling, other types trace sampling) or if isSampling is false.
     * Example: ERROR with isSampling false becomes DEBUG and is printed only when debug logging is
     * enabled; an unchanged INFO or ERROR line always prints.
     */
    private fun printLog(spanType: Int, expectLevel: Int, message: String, isSampling: Boolean) {
        val samplingState = ApiService.samplingState()
        var level = expectLevel
        if (if (spanType == SpanType.CodeSpans.value) !samplingState.isCodeSampled() else !samplingState.isTraceSampled()) {
            // 如果本次 utrace 不采样，则使用 debug 等级来打印日志
            level = Log.DEBUG
        }

        if (!isSampling) {
            // 如果本次链路不采样，则使用 debug 等级来打印日志
            level = Log.DEBUG
        }

        if (level >= Log.INFO || Logs.isDebugEnabled()) {
            ULog.println(level, "UTrace.Sdk", message)
        }
    }

    private fun logTrace(ctx: UTraceContextV2, expectLevel: Int, message: String, isSampling: Boolean = true) {
        // tempCtx is set before printing so ULog has the context for this line. It is not reset
        // afterwards here, so it keeps the last logged context.
        ULog.tempCtx.set(ctx)
        printLog(ctx.spanType, expectLevel, message, isSampling)
    }
}
