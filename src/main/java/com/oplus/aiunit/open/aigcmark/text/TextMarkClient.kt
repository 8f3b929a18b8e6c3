/*
 * Sends text watermarking and watermark-check requests as frames built by TextMarkRequest.Builder,
 * then turns the JSON reply into result objects for the caller's callback. The public methods hand
 * their work to Tasks.executeInCoroutine, which calls markText or checkText. These check the URIs,
 * create input and output slots, attach a finish callback and call infer. Each finish callback
 * shares one AtomicBoolean between its optional timeout coroutine and its two inference hooks, so
 * the caller's callback fires at most once per request.
 */
package com.oplus.aiunit.open.aigcmark.text

import android.content.Context
import android.net.Uri

import com.google.gson.Gson
import com.oplus.aisubsystem.core.client.AiClient
import com.oplus.aisubsystem.sdk.common.tasks.Tasks
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.open.aigcmark.text.params.TextCheckFailResult
import com.oplus.aiunit.open.aigcmark.text.params.TextCheckType
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkFailResult
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkManufacturer
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkType
import com.oplus.aiunit.open.aigcmark.text.params.TextMethod
import com.oplus.aiunit.open.aigcmark.text.params.deserializeTextCheckResult
import com.oplus.aiunit.open.aigcmark.text.params.deserializeTextMarkResult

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
 * Client bound to the detect name "aigc_text_mark", which is passed to AiClient; getDetectName
 * returns the same constant without needing an instance.
 */
class TextMarkClient(context: Context) :
        AiClient(context, TEXT_MARK_DETECT_NAME) {
    companion object {
        @JvmStatic
        fun getDetectName() = TEXT_MARK_DETECT_NAME
        private const val TAG = "TextMarkClient"
        private const val TEXT_MARK_DETECT_NAME = "aigc_text_mark"
        /**
         * Keys under which the output slot's params carry the JSON result for marking and for
         * checking; each finish callback reads only its own key.
         */
        private const val JSON_RESULT_TEXT_MARK = "custom::json_result_text_mark"
        private const val JSON_RESULT_TEXT_CHECK = "custom::json_result_text_check"
        private const val SDK_TYPE_AISDK = "AISDK"
        /**
         * Sent with every request through setSDKVersionNo as the string "1001".
         */
        private const val CLIENT_VERSION_NO = 1001
    }
    private val gson = Gson()

    /**
     * Connects the inference outcome of one mark request to TextMarkCallback, adding a timer when
     * the timeout in milliseconds is positive.
     */
    inner class TextMarkFinishCallback(
        private val sceneId: String,
        private val sessionId: String,
        private val timeout: Long,
        iSlot: ApiService,
        oSlot: DynamicState,
        private val callback: TextMarkCallback?
    ): InferenceCallback(iSlot, oSlot) {
        
        // Set by whichever of timeout, failure or success comes first. compareAndSet lets only
        // that one report, so later arrivals are logged and dropped.
        private val hasResponse = AtomicBoolean(false)
        private var timeoutJob: Job? = null

        init {
            // With the default timeout of 0, or any negative value, no timer starts and only the
            // inference hooks can answer. For example, with a timeout of 3000 and a reply at 3500
            // ms, the timer takes the flag at 3000, reports kErrorTimeOut, and the reply is then
            // ignored.
            if (timeout > 0) {
                // 启动超时检测协程
                timeoutJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(timeout)
                    if (hasResponse.compareAndSet(false, true)) {
                        AILog.c(TAG, "Text mark timeout after ${timeout}ms")
                        callback?.onFailure(TextMarkFailResult(sceneId, sessionId, ErrorCode.kErrorTimeOut.value(), "Text mark timeout after ${timeout}ms"))
                    }
                }
            }
        }

        override fun onInferenceFailure(errCode: Int, msg: String?) {
            // Cancelling first stops a pending timer from reporting; the flag check still covers
            // the case where the timer has already fired.
            timeoutJob?.cancel()
            if (hasResponse.compareAndSet(false, true)) {
                AILog.c(TAG, "onInferenceFailure: err = $errCode, msg = $msg")
                callback?.onFailure(TextMarkFailResult(sceneId, sessionId, errCode, msg))
            } else {
                AILog.o(TAG, "onInferenceFailure called after timeout, ignoring")
            }
        }

        override fun onInferenceSuccess(outputSlot: DynamicState) {
            timeoutJob?.cancel()
            if (hasResponse.compareAndSet(false, true)) {
                val jsonResult = outputSlot.getParams().getString(JSON_RESULT_TEXT_MARK)
                AILog.g(TAG, "onInferenceSuccess: jsonResult = $jsonResult")
                // A missing key makes jsonResult!! throw. runCatching turns that, and any parse
                // error, into null, which is reported as kErrorProcessFail instead of escaping
                // this method.
                val result = runCatching { deserializeTextMarkResult(jsonResult!!) }.getOrNull()
                if (result == null) {
                    callback?.onFailure(TextMarkFailResult(sceneId, sessionId, ErrorCode.kErrorProcessFail.value(), "result is null"))
                } else {
                    callback?.onSuccess(result)
                }
            } else {
                AILog.o(TAG, "onInferenceSuccess called after timeout, ignoring")
            }
        }
    }

    /**
     * Same flow as TextMarkFinishCallback, but for check requests. It reads JSON_RESULT_TEXT_CHECK
     * and reports through TextCheckCallback with TextCheckFailResult on failure.
     */
    inner class TextCheckFinishCallback(
        private val sceneId: String,
        private val sessionId: String,
        private val timeout: Long,
        iSlot: ApiService,
        oSlot: DynamicState,
        private val callback: TextCheckCallback?
    ): InferenceCallback(iSlot, oSlot) {

        private val hasResponse = AtomicBoolean(false)
        private var timeoutJob: Job? = null

        init {
            if (timeout > 0) {
                // 启动超时检测协程
                timeoutJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(timeout)
                    if (hasResponse.compareAndSet(false, true)) {
                        AILog.c(TAG, "Text check timeout after ${timeout}ms")
                        callback?.onFailure(TextCheckFailResult(sceneId, sessionId, ErrorCode.kErrorTimeOut.value(), "Text check timeout after ${timeout}ms"))
                    }
                }
            }
        }

        override fun onInferenceFailure(errCode: Int, msg: String?) {
            timeoutJob?.cancel()
            if (hasResponse.compareAndSet(false, true)) {
                AILog.c(TAG, "onInferenceFailure: err = $errCode, msg = $msg")
                callback?.onFailure(TextCheckFailResult(sceneId, sessionId, errCode, msg))
            } else {
                AILog.o(TAG, "onInferenceFailure called after timeout, ignoring")
            }
        }

        override fun onInferenceSuccess(outputSlot: DynamicState) {
            timeoutJob?.cancel()
            if (hasResponse.compareAndSet(false, true)) {
                val jsonResult = outputSlot.getParams().getString(JSON_RESULT_TEXT_CHECK)
                AILog.g(TAG, "onInferenceSuccess: jsonResult = $jsonResult")
                val result = runCatching {  deserializeTextCheckResult(jsonResult!!)}.getOrNull()
                if (result == null) {
                    callback?.onFailure(TextCheckFailResult(sceneId, sessionId, ErrorCode.kErrorProcessFail.value(), "result is null"))
                } else {
                    callback?.onSuccess(result)
                }
            } else {
                AILog.o(TAG, "onInferenceSuccess called after timeout, ignoring")
            }
        }
    }

    /**
     * Resolves the session id once, using a random UUID when sessionId is null, so the failure
     * path, the finish callback and the return value all carry the same id. The method returns
     * whatever runAction returns for this Action.
     */
    private fun markText(
            inputTextUri: Uri,
            textMarkManufacturer: TextMarkManufacturer,
            textMarkAIGCInfo: TextMarkAIGCInfo,
            textMarkTypes: List<TextMarkType>,
            outputTextUri: Uri,
            sceneId: String,
            sessionId: String?,
            timeout: Long,
            callback: TextMarkCallback
    ) = (sessionId?:UUID.randomUUID().toString()).let { sessionID ->
        runAction(object : Action<String> {
            // Reports the given ErrorCode to the callback and still returns the session id, so the
            // caller can match the failure to its request.
            override fun failure(code: ErrorCode, msg: String): String? {
                AILog.c(TAG, "process failure: errCode = $code, errMsg = $msg");
                callback.onFailure(TextMarkFailResult(sceneId, sessionID, code.value(), msg))
                return sessionID;
            }

            override fun run() : String {
                // Only content URIs are accepted, for both input and output. A file or http URI
                // ends here with kErrorInvalidParam: no slots are created and infer is not called.
                if (inputTextUri.scheme != "content" || outputTextUri.scheme != "content") {
                    AILog.c(TAG, "inputTextUri or outputTextUri is not content scheme")
                    callback.onFailure(TextMarkFailResult(sceneId, sessionID, ErrorCode.kErrorInvalidParam.value(), "inputTextUri or outputTextUri is not content scheme"))
                    return sessionID
                }

                // Each request gets a fresh pair of slots. The same pair goes to both the finish
                // callback and infer, which ties the reply to this request.
                val iSlot = createInputSlot()
                val oSlot = createOutputSlot()
                val frame = TextMarkRequest.Builder().apply {
                    setMethod(TextMethod.TEXT_MARK)
                    setLanguage(null)
                    setInputTextUri(inputTextUri)
                    setTextMarkManufacturer(textMarkManufacturer)
                    setOutputTextUri(outputTextUri)
                    setTextMarkAIGCInfo(textMarkAIGCInfo)
                    setTextMarkTypes(textMarkTypes)
                    setSceneId(sceneId)
                    setSessionId(sessionID)
                    setSDKVersionNo(CLIENT_VERSION_NO.toString())
                    setSDKType(SDK_TYPE_AISDK)
                    setReqTimeout(timeout)
                    // The finish callback is constructed here, so its timeout timer starts while
                    // the frame is being built, before infer is called.
                    setInferenceCallback(TextMarkFinishCallback(sceneId, sessionID, timeout, iSlot, oSlot, callback))
                }.build().framePackage
                // The result arrives later through the finish callback; run returns the session id
                // right away.
                infer(iSlot, oSlot, frame);
                return sessionID;
            }
        })
    }

    /**
     * Check counterpart of markText, with the same session id rule. Only the input URI is checked,
     * and the frame carries check types instead of a manufacturer, AIGC info, mark types or an
     * output URI.
     */
    private fun checkText(
            inputTextUri: Uri,
            textCheckTypes: List<TextCheckType>,
            sceneId: String,
            sessionId: String?,
            timeout: Long,
            callback: TextCheckCallback
    ) = (sessionId?:UUID.randomUUID().toString()).let { sessionID ->
        runAction(object : Action<String> {
            override fun failure(code: ErrorCode, msg: String): String? {
                AILog.c(TAG, "process failure: errCode = $code, errMsg = $msg");
                callback.onFailure(TextCheckFailResult(sceneId, sessionID, code.value(), msg))
                return sessionID;
            }

            override fun run() : String {
                // There is no output URI here. A non-content input fails with kErrorInvalidParam
                // before any slot is created.
                if (inputTextUri.scheme != "content") {
                    AILog.c(TAG, "inputTextUri is not content scheme")
                    callback.onFailure(TextCheckFailResult(sceneId, sessionID, ErrorCode.kErrorInvalidParam.value(), "inputTextUri or outputTextUri is not content scheme"))
                    return sessionID
                }

                val iSlot = createInputSlot()
                val oSlot = createOutputSlot()
                val frame = TextMarkRequest.Builder().apply {
                    setMethod(TextMethod.TEXT_CHECK)
                    setLanguage(null)
                    setInputTextUri(inputTextUri)
                    setTextCheckTypes(textCheckTypes)
                    setSceneId(sceneId)
                    setSessionId(sessionID)
                    setSDKVersionNo(CLIENT_VERSION_NO.toString())
                    setSDKType(SDK_TYPE_AISDK)
                    setReqTimeout(timeout)
                    setInferenceCallback(TextCheckFinishCallback(sceneId, sessionID, timeout, iSlot, oSlot, callback))
                }.build().framePackage
                infer(iSlot, oSlot, frame);
                return sessionID;
            }
        })
    }

    /**
     * Public entry for marking. It runs markText inside Tasks.executeInCoroutine, typed to String
     * for the session id. timeout defaults to 0, which turns off the client-side timer.
     */
    fun markTextAIGCMark(
        inputTextUri: Uri,
        textMarkManufacturer: TextMarkManufacturer,
        textMarkAIGCInfo: TextMarkAIGCInfo,
        textMarkTypes: List<TextMarkType>,
        outputTextUri: Uri,
        sceneId: String,
        sessionId: String?,
        timeout: Long = 0,
        callback: TextMarkCallback
    ) = Tasks.executeInCoroutine<String> {
        markText(inputTextUri, textMarkManufacturer, textMarkAIGCInfo, textMarkTypes, outputTextUri, sceneId, sessionId, timeout, callback)
    }

    /**
     * Public entry for checking. textMarkTypes is passed through to checkText as the list of check
     * types.
     */
    fun checkTextAIGCMark(
        inputTextUri: Uri,
        textMarkTypes: List<TextCheckType>,
        sceneId: String,
        sessionId: String?,
        timeout: Long = 0,
        callback: TextCheckCallback
    ) = Tasks.executeInCoroutine<String> {
        checkText(inputTextUri, textMarkTypes, sceneId, sessionId, timeout, callback)
    }

    /**
     * Calls start, blocks the thread running this block for 500 ms with Thread.sleep rather than
     * suspending, then calls start a second time.
     */
    fun init() = Tasks.executeInCoroutine<Unit> {
        start()
        Thread.sleep(500)
        start()
    }
}
