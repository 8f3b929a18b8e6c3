/*
 * Adds marks to, or checks marks in, media referenced by content URIs through an inference client.
 * Each public entry point runs in a Task and resolves a session id, either the caller's or a fresh
 * UUID. It then builds a MediaMarkRequest and passes its frame package to infer with a new input
 * and output slot. Results arrive through a per-request finish callback. That callback either
 * reads a JSON string from the output params and deserializes it, or reports a failure, while an
 * optional timer races the inference and an AtomicBoolean lets at most one outcome reach the
 * caller.
 */
package com.oplus.aiunit.open.aigcmark.media

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.oplus.aisubsystem.core.client.AiClient
import com.oplus.aisubsystem.sdk.common.tasks.Task
import com.oplus.aisubsystem.sdk.common.tasks.Tasks
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.open.aigcmark.media.params.MediaCheckFailResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaCheckSuccResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaCheckType
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkFailResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkInfo
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkLayout
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkManufacturer
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkPosition
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkSuccResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkType
import com.oplus.aiunit.open.aigcmark.media.params.MediaMethod
import com.oplus.aiunit.open.aigcmark.media.params.MediaType
import com.oplus.aiunit.open.aigcmark.media.params.deserializeMediaCheckResult
import com.oplus.aiunit.open.aigcmark.media.params.deserializeMediaMarkResult
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import v1.ApiService
import v1.DynamicState

/**
 * Passes the fixed detect name to AiClient, so every instance is constructed with the same detect
 * name.
 */
class MediaMarkClient(context: Context) : AiClient(context, getDetectName()) {

    companion object {
        private const val TAG = "MediaMarkClient"

        /**
         * Sent with every request as the SDK version string, so 1001 becomes "1001".
         */
        private const val CLIENT_VERSION_NO = 1001

        private const val MEDIA_MARK_DETECT_NAME = "aigc_media_mark"

        private const val SDK_TYPE_AISDK = "AISDK"

        /**
         * Output-param key holding the mark result JSON read by MediaMarkFinishCallback; the check
         * flow reads the separate key below.
         */
        private const val JSON_RESULT_MEDIA_MARK = "custom::json_result_media_mark"

        private const val JSON_RESULT_MEDIA_CHECK = "custom::json_result_media_check"

        /**
         * Static accessors let Java callers read the version and detect name without going through
         * Companion.
         */
        @JvmStatic
        fun getClientVersion(): Int {
            return CLIENT_VERSION_NO
        }

        @JvmStatic
        fun getDetectName(): String {
            return MEDIA_MARK_DETECT_NAME
        }
    }

    private val gson: Gson = Gson()

    /**
     * The returned Task completes after both start calls return; Thread.sleep holds the running
     * thread for the 500 ms pause instead of suspending.
     */
    fun init(): Task<Unit> {
        // Starts the client, waits briefly and starts it a second time
        return Tasks.executeInCoroutine {
            start()
            Thread.sleep(500)
            start()
        }
    }

    /**
     * Adds the standard AIGC mark: the caller picks manufacturer, AIGC info and mark types, while
     * placement is fixed here, and the Task's value is the session id.
     */
    fun markMediaAIGCMark(
        inputMediaUri: Uri,
        inputMediaType: MediaType,
        mediaMarkManufacturer: MediaMarkManufacturer,
        mediaMarkAIGCInfo: MediaMarkAIGCInfo,
        mediaMarkTypes: List<MediaMarkType>,
        outputMediaUri: Uri,
        sceneId: String,
        sessionId: String?,
        timeout: Long = 0L,
        callback: MediaMarkCallback
    ): Task<String> {
        return Tasks.executeInCoroutine {
            // A single mark info with a null first field placed at BOTTOM_LEFT, so callers of this
            // entry point cannot change the layout.
            val mediaMarkInfos = mutableListOf(MediaMarkInfo(null, MediaMarkPosition(MediaMarkLayout.BOTTOM_LEFT)))
            // The AIGC mark always includes the metadata mark
            val aigcMarkTypes = mediaMarkTypes.toMutableList()
            // Appends only when absent, so METADATA is never duplicated: an empty list becomes
            // [METADATA] and [METADATA] stays as it is, while the copy leaves the caller's list
            // untouched.
            if (!aigcMarkTypes.contains(MediaMarkType.METADATA)) {
                aigcMarkTypes.add(MediaMarkType.METADATA)
            }
            markMedia(
                inputMediaUri,
                inputMediaType,
                mediaMarkManufacturer,
                mediaMarkAIGCInfo,
                mediaMarkInfos,
                aigcMarkTypes,
                outputMediaUri,
                sceneId,
                sessionId,
                timeout,
                callback
            )
        }
    }

    /**
     * Forwards everything unchanged, so manufacturer, AIGC info and mark infos may be null and
     * METADATA is not added.
     */
    fun markMediaCustomMark(
        inputMediaUri: Uri,
        inputMediaType: MediaType,
        mediaMarkManufacturer: MediaMarkManufacturer?,
        mediaMarkAIGCInfo: MediaMarkAIGCInfo?,
        mediaMarkInfos: List<MediaMarkInfo>?,
        mediaMarkTypes: List<MediaMarkType>,
        outputMediaUri: Uri,
        sceneId: String,
        sessionId: String?,
        timeout: Long = 0L,
        callback: MediaMarkCallback
    ): Task<String> {
        return Tasks.executeInCoroutine {
            markMedia(inputMediaUri, inputMediaType, mediaMarkManufacturer, mediaMarkAIGCInfo,
                mediaMarkInfos, mediaMarkTypes, outputMediaUri, sceneId, sessionId, timeout, callback)
        }
    }

    /**
     * Shared body for both mark entry points; it returns the resolved session id whether the
     * request was sent or rejected, so callers can match later callback results to it.
     */
    private fun markMedia(
        inputMediaUri: Uri,
        inputMediaType: MediaType,
        mediaMarkManufacturer: MediaMarkManufacturer?,
        mediaMarkAIGCInfo: MediaMarkAIGCInfo?,
        mediaMarkInfos: List<MediaMarkInfo>?,
        mediaMarkTypes: List<MediaMarkType>,
        outputMediaUri: Uri,
        sceneId: String,
        sessionId: String?,
        timeout: Long,
        callback: MediaMarkCallback
    ): String {
        // A null session id gets a random UUID string, while a non-null one, even empty, is used
        // as given; this one value goes into the request, every result and the return value.
        val finalSessionId = sessionId ?: UUID.randomUUID().toString()
        return runAction(object : Action<String> {
            // Reports the error with the resolved session id and still returns that id, so the
            // Task yields the same value on this path.
            override fun failure(code: ErrorCode, msg: String): String? {
                AILog.e(TAG, "process failure: errCode = $code, errMsg = $msg")
                callback.onFailure(MediaMarkFailResult(sceneId, finalSessionId, code.value(), msg))
                return finalSessionId
            }

            override fun run(): String {
                // Both schemes must equal "content" exactly; the comparison is case-sensitive and
                // a null scheme fails it, so a file: URI or a bare path falls to the else branch.
                if (inputMediaUri.scheme.equals("content") && outputMediaUri.scheme.equals("content")) {
                    // Fresh slots for each request; the same pair goes both to infer and to the
                    // finish callback's constructor.
                    val input = createInputSlot()
                    val output = createOutputSlot()
                    val frameInput = MediaMarkRequest.Builder().apply {
                        setMethod(MediaMethod.MEDIA_MARK)
                        setLanguage(null)
                        setInputMediaUri(inputMediaUri)
                        setInputMediaType(inputMediaType)
                        setMediaMarkManufacturer(mediaMarkManufacturer)
                        setOutputMediaUri(outputMediaUri)
                        setMediaMarkAIGCInfo(mediaMarkAIGCInfo)
                        setMediaMarkInfos(mediaMarkInfos)
                        setMediaMarkTypes(mediaMarkTypes)
                        setSceneId(sceneId)
                        setSessionId(finalSessionId)
                        setSDKVersionNo(CLIENT_VERSION_NO.toString())
                        setSDKType(SDK_TYPE_AISDK)
                        // The timeout is sent with the request and also drives the local timer in
                        // the finish callback.
                        setReqTimeout(timeout)
                        // A new callback per request carrying the same ids and timeout, so its
                        // timer starts here while the builder runs, before infer is called.
                        setInferenceCallback(MediaMarkFinishCallback(sceneId, finalSessionId, timeout, input, output, callback))
                    }.build()
                    infer(input, output, frameInput.framePackage)
                } else {
                    // Rejected requests are reported synchronously with kErrorInvalidParam and
                    // never reach infer; no timer exists for them because no finish callback was
                    // created.
                    AILog.e(TAG, "inputMediaUri or outputMediaUri is not content scheme")
                    callback.onFailure(MediaMarkFailResult(sceneId, finalSessionId, ErrorCode.kErrorInvalidParam.value(), "inputMediaUri or outputMediaUri is not content scheme"))
                }
                return finalSessionId
            }
        })
    }

    /**
     * Checks media for marks; only an input URI is needed, and the Task's value is the resolved
     * session id.
     */
    fun checkMediaAIGCMark(
        inputMediaUri: Uri,
        inputMediaType: MediaType,
        mediaCheckTypes: List<MediaCheckType>,
        sceneId: String,
        sessionId: String?,
        timeout: Long = 0L,
        callback: MediaCheckCallback
    ): Task<String> {
        return Tasks.executeInCoroutine {
            checkMedia(inputMediaUri, inputMediaType, mediaCheckTypes, sceneId, sessionId, timeout, callback)
        }
    }

    private fun checkMedia(
        inputMediaUri: Uri,
        inputMediaType: MediaType,
        mediaCheckTypes: List<MediaCheckType>,
        sceneId: String,
        sessionId: String?,
        timeout: Long,
        callback: MediaCheckCallback
    ): String {
        // Same session rule as markMedia: null becomes a random UUID string.
        val finalSessionId = sessionId ?: UUID.randomUUID().toString()
        return runAction(object : Action<String> {
            override fun failure(code: ErrorCode, msg: String): String {
                AILog.e(TAG, "process failure: errCode = $code, errMsg = $msg")
                callback.onFailure(MediaCheckFailResult(sceneId, finalSessionId, code.value(), msg))
                return finalSessionId
            }

            override fun run(): String {
                // Only the input URI is validated here; a non-content or null scheme is reported
                // with kErrorInvalidParam.
                if (inputMediaUri.scheme.equals("content")) {
                    val input = createInputSlot()
                    val output = createOutputSlot()
                    val frameInput = MediaMarkRequest.Builder().apply {
                        setMethod(MediaMethod.MEDIA_CHECK)
                        setLanguage(null)
                        setInputMediaUri(inputMediaUri)
                        setInputMediaType(inputMediaType)
                        setMediaCheckTypes(mediaCheckTypes)
                        setSceneId(sceneId)
                        setSessionId(finalSessionId)
                        setSDKVersionNo(CLIENT_VERSION_NO.toString())
                        setSDKType(SDK_TYPE_AISDK)
                        setReqTimeout(timeout)
                        // The check callback reads JSON_RESULT_MEDIA_CHECK and builds check result
                        // types, unlike the mark callback.
                        setInferenceCallback(MediaCheckFinishCallback(sceneId, finalSessionId, timeout, input, output, callback))
                    }.build()
                    infer(input, output, frameInput.framePackage)
                } else {
                    AILog.e(TAG, "inputMediaUri is not content scheme")
                    callback.onFailure(MediaCheckFailResult(sceneId, finalSessionId, ErrorCode.kErrorInvalidParam.value(), "inputMediaUri is not content scheme"))
                }
                return finalSessionId
            }
        })
    }

    /**
     * Per-request receiver for a check inference that turns the output JSON into a
     * MediaCheckSuccResult or a failure and races an optional timeout; with a null callback,
     * outcomes are only logged.
     */
    inner class MediaCheckFinishCallback(
        val sceneId: String,
        val sessionId: String,
        val timeout: Long,
        iSlot: ApiService,
        oSlot: DynamicState,
        val callback: MediaCheckCallback?
    ) : InferenceCallback(iSlot, oSlot) {

        // Ensures only the first of result, failure or timeout reaches the callback
        val hasResponse = AtomicBoolean(false)
        /**
         * Kept so a success or failure can cancel the pending timer; it stays null when timeout is
         * zero or negative.
         */
        private var timeoutJob: Job? = null

        init {
            // With timeout 3000, the caller gets kErrorTimeOut and "Media check timeout after
            // 3000ms" if no inference result has come after 3000 ms; a timeout of 0 sets no local
            // limit.
            if (timeout > 0) {
                timeoutJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(timeout)
                    // The compareAndSet makes the timer lose when a result already arrived, even
                    // if cancel came too late to stop the coroutine.
                    if (hasResponse.compareAndSet(false, true)) {
                        AILog.e(TAG, "Media check timeout after ${timeout}ms")
                        callback?.onFailure(MediaCheckFailResult(sceneId, sessionId, ErrorCode.kErrorTimeOut.value(), "Media check timeout after ${timeout}ms"))
                    }
                }
            }
        }

        override fun onInferenceFailure(errCode: Int, msg: String?) {
            // Cancelling first stops the timer from firing later; the flag check below still
            // covers the case where it already fired.
            timeoutJob?.cancel()
            if (hasResponse.compareAndSet(false, true)) {
                AILog.e(TAG, "onInferenceFailure: err = $errCode, msg = $msg")
                callback?.onFailure(MediaCheckFailResult(sceneId, sessionId, errCode, msg))
            } else {
                AILog.w(TAG, "onInferenceFailure called after timeout, ignoring")
            }
        }

        override fun onInferenceSuccess(outputSlot: DynamicState) {
            timeoutJob?.cancel()
            if (hasResponse.compareAndSet(false, true)) {
                // If this is null, the !! below throws inside runCatching.
                val jsonResult = outputSlot.getParams().getString(JSON_RESULT_MEDIA_CHECK)
                AILog.i(TAG, "onInferenceSuccess: jsonResult = $jsonResult")
                // A parse error and a null JSON both become null here, so the caller sees
                // kErrorProcessFail with "result is null" rather than an exception.
                val result: MediaCheckSuccResult? = runCatching { deserializeMediaCheckResult(jsonResult!!) }.getOrNull()
                AILog.i(TAG, "onInferenceSuccess: final result = $result")
                if (result == null) {
                    callback?.onFailure(MediaCheckFailResult(sceneId, sessionId, ErrorCode.kErrorProcessFail.value(), "result is null"))
                } else {
                    callback?.onSuccess(result)
                }
            } else {
                AILog.w(TAG, "onInferenceSuccess called after timeout, ignoring")
            }
        }
    }

    /**
     * Mark counterpart of MediaCheckFinishCallback with the same timeout and first-response rules,
     * differing in the result key and result types.
     */
    inner class MediaMarkFinishCallback(
        val sceneId: String,
        val sessionId: String,
        val timeout: Long,
        iSlot: ApiService,
        oSlot: DynamicState,
        val callback: MediaMarkCallback?
    ) : InferenceCallback(iSlot, oSlot) {

        // Ensures only the first of result, failure or timeout reaches the callback
        val hasResponse = AtomicBoolean(false)
        /**
         * Cancelled by either inference outcome; null when no timeout was requested.
         */
        private var timeoutJob: Job? = null

        init {
            // A timeout above zero starts a Main-dispatcher coroutine that reports kErrorTimeOut
            // unless a result came first.
            if (timeout > 0) {
                timeoutJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(timeout)
                    if (hasResponse.compareAndSet(false, true)) {
                        AILog.e(TAG, "Media mark timeout after ${timeout}ms")
                        callback?.onFailure(MediaMarkFailResult(sceneId, sessionId, ErrorCode.kErrorTimeOut.value(), "Media mark timeout after ${timeout}ms"))
                    }
                }
            }
        }

        override fun onInferenceFailure(errCode: Int, msg: String?) {
            timeoutJob?.cancel()
            // Only the first responder wins; a failure arriving after the timer fired is logged
            // and dropped.
            if (hasResponse.compareAndSet(false, true)) {
                AILog.e(TAG, "onInferenceFailure: err = $errCode, msg = $msg")
                callback?.onFailure(MediaMarkFailResult(sceneId, sessionId, errCode, msg))
            } else {
                AILog.w(TAG, "onInferenceFailure called after timeout, ignoring")
            }
        }

        override fun onInferenceSuccess(outputSlot: DynamicState) {
            timeoutJob?.cancel()
            if (hasResponse.compareAndSet(false, true)) {
                // Reads the mark key, so a result stored only under the check key would not be
                // found and would end as kErrorProcessFail.
                val jsonResult = outputSlot.getParams().getString(JSON_RESULT_MEDIA_MARK)
                AILog.i(TAG, "onInferenceSuccess: jsonResult = $jsonResult")
                // A null JSON or a parse error both give null here and are reported as
                // kErrorProcessFail.
                val result: MediaMarkSuccResult? = runCatching { deserializeMediaMarkResult(jsonResult!!) }.getOrNull()
                AILog.i(TAG, "onInferenceSuccess: final result = $result")
                if (result == null) {
                    callback?.onFailure(MediaMarkFailResult(sceneId, sessionId, ErrorCode.kErrorProcessFail.value(), "result is null"))
                } else {
                    callback?.onSuccess(result)
                }
            } else {
                AILog.w(TAG, "onInferenceSuccess called after timeout, ignoring")
            }
        }
    }
}
