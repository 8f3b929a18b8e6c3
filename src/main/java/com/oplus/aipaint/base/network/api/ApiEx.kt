/*
 * Wraps each cloud paint call (chart generation, progress, cancel, styles, stylization, export and
 * upload) as a suspend extension on CoroutineScope that reports through an onSuccess or onFailure
 * callback instead of returning a value. Every path goes through wrapApiRequest, which checks
 * connectivity, runs the Retrofit call under a total timeout, and switches to the main dispatcher
 * before invoking a callback. Failures always arrive as an ApiResponse, either the server body or
 * one built locally with a negative code such as -1004, -1006 or -1008. Uploads first try a
 * process-wide cache of upload results, and otherwise fetch an upload URL and then put the bytes
 * to it.
 */
package com.oplus.aipaint.base.network.api

import android.net.Uri
import app.upload.UploadFileHelper
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartStyle
import com.oplus.aipaint.base.network.api.entity.Export
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.entity.StylizationTemplate
import com.oplus.aipaint.base.network.api.entity.UpLoads
import com.oplus.aipaint.base.network.api.request.ChartGenerateRequest
import com.oplus.aipaint.base.network.api.request.ExportRequest
import com.oplus.aipaint.base.network.api.request.RegenerateChartRequest
import com.oplus.aipaint.base.network.api.request.StylizationGenerateRequest
import com.oplus.aipaint.base.network.api.request.UploadRequest
import com.oplus.aipaint.base.network.api.response.ApiResponse
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse
import com.oplus.aipaint.base.network.api.response.ChartStyleResponse
import com.oplus.aipaint.base.network.api.response.ExportResponse
import com.oplus.aipaint.base.network.api.response.StylizationGenerateResponse
import com.oplus.aipaint.base.network.api.response.StylizationTemplateResponse
import com.oplus.aipaint.base.network.api.response.UploadsResponse
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.NetworkUtil
import cache.ProcessWarmupHelper
import retrofit2.Response
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Starts a chart generation task for an uploaded object key; the same response type is later
 * polled with queryChartGenerateProgress using the task id.
 */
suspend fun CoroutineScope.createChartGenerateTask(
    objectKey: String,
    themeMode: String,
    onSuccess: suspend (ChartGeneratingResponse) -> Unit,
    onFailure: suspend (ApiResponse<ChartGeneratingInfo>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.generateChart(ChartGenerateRequest(objectKey, themeMode))
        },
        onSuccess = onSuccess,
        onFailure = onFailure,
    )
}

suspend fun CoroutineScope.queryChartGenerateProgress(
    id: String,
    onSuccess: suspend (ChartGeneratingResponse) -> Unit,
    onFailure: suspend (ApiResponse<ChartGeneratingInfo>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.getChart(id)
        },
        onSuccess = onSuccess,
        onFailure = onFailure,
    )
}

/**
 * Both callbacks receive ApiResponse<Unit>, so success here carries no payload beyond code and
 * message.
 */
suspend fun CoroutineScope.cancelChartGenerateTask(
    id: String,
    onSuccess: suspend (ApiResponse<Unit>) -> Unit,
    onFailure: suspend (ApiResponse<Unit>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.cancelChart(id)
        },
        onSuccess = onSuccess,
        onFailure = onFailure,
    )
}

/**
 * Like the other wrappers, this uses wrapApiRequest's default 60000 ms timeout.
 */
suspend fun CoroutineScope.getChartStyle(
    version: String,
    onSuccess: suspend (ChartStyleResponse) -> Unit,
    onFailure: suspend (ApiResponse<ChartStyle>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.getChartStyles(version)
        },
        onSuccess = onSuccess,
        onFailure = onFailure
    )
}

suspend fun CoroutineScope.regenerateChart(
    id: String,
    request: RegenerateChartRequest,
    onSuccess: suspend (ChartGeneratingResponse) -> Unit,
    onFailure: suspend (ApiResponse<ChartGeneratingInfo>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.regenerateChart(id, request)
        },
        onSuccess = onSuccess,
        onFailure = onFailure,
    )
}

/**
 * Runs block with a deadline and turns only TimeoutCancellationException into a call to onTimeOut;
 * the block's result is discarded, and any other exception propagates to the caller.
 */
suspend fun withCustomTimeout(
    timeoutMillis: Long,
    onTimeOut: suspend () -> Unit,
    block: suspend () -> Any,
) {
    try {
        withTimeout(timeoutMillis) {
            block()
        }
    } catch (e: TimeoutCancellationException) {
        LogUtils2.logError("okhttp-api-ex", "withCustomTimeout：${e.message}")
        // onTimeOut runs after the timed-out block has been cancelled, so it is not itself limited
        // by timeoutMillis.
        onTimeOut.invoke()
    }
}

/**
 * Runs block and routes its body to exactly one callback in the normal cases, always on
 * Dispatchers.Main; timeoutMillis covers the request and any callback run inside it, because the
 * callbacks are invoked inside the timed block.
 */
suspend fun <C, T : ApiResponse<C>> CoroutineScope.wrapApiRequest(
    block: suspend () -> Response<T>,
    onSuccess: suspend (T) -> Unit,
    onFailure: suspend (ApiResponse<C>) -> Unit,
    timeoutMillis: Long = 60000,
) {
    // The connectivity check runs before the timer starts, so an offline call fails at once with
    // -1004 and never reaches block.
    if (!NetworkUtil.isNetworkConnected()) {
        LogUtils2.logDebug("okhttp-api-ex", "wrapApiRequest no network")
        withContext(Dispatchers.Main) {
            val errorResponse = ApiResponse<C>().apply {
                code = -1004
                message = "no network"
            }
            onFailure(errorResponse)
        }
        return
    }

    // Set just before onSuccess runs, so if onSuccess throws or runs past the deadline, neither
    // the exception branch nor the timeout branch follows it with an onFailure.
    var successCalled = false
    withCustomTimeout(
        timeoutMillis = timeoutMillis,
        onTimeOut = {
            if (successCalled) return@withCustomTimeout
            LogUtils2.logDebug(
                "okhttp-api-ex",
                "wrapApiRequest api timeout"
            )
            withContext(Dispatchers.Main) {
                val errorResponse = ApiResponse<C>().apply {
                    code = -1006
                    message = "method total timeout:" + timeoutMillis
                }
                onFailure(errorResponse)
            }
        },
        block = {
            runCatching {
                // A null body, for instance from a non-2xx Retrofit response, falls through to the
                // failure branch below with an empty ApiResponse.
                val response = block().body()
                LogUtils2.logInfo(
                    "okhttp-api-ex",
                    "wrapApiRequest traceId: ${response?.traceId} "
                )
                // isActive here is the receiver scope's state; if the caller's scope was cancelled
                // while the request ran, no callback is invoked at all.
                if (!isActive) {
                    LogUtils2.logInfo("okhttp-api-ex","wrapApiRequest success scope  cancel")
                    return@runCatching
                }
                // Success needs both a parsed body and its own isSuccess flag; an HTTP 200 whose
                // body reports failure still goes to onFailure.
                if (response != null && response.isSuccess) {
                    successCalled = true
                    withContext(Dispatchers.Main) {
                        onSuccess(response)
                    }
                } else {
                    val failureBody = response ?: ApiResponse<C>()
                    LogUtils2.logDebug("okhttp-api-ex","wrapApiRequest failure code: ${failureBody.code} message: ${failureBody.message}")
                    // Connectivity is checked again so that a failure caused by the network
                    // dropping mid-request is reported as -1004 rather than with the server's
                    // code.
                    if (!NetworkUtil.isNetworkConnected()) {
                        failureBody.code = -1004
                        failureBody.message = "no network"
                    }
                    withContext(Dispatchers.Main) {
                        onFailure(failureBody)
                    }
                }
            }.onFailure { throwable ->
                when (throwable) {
                    is CancellationException -> {
                        // TimeoutCancellationException is a CancellationException too, so
                        // rethrowing here lets withCustomTimeout catch it and run onTimeOut;
                        // swallowing it would leave a timeout with no callback.
                        LogUtils2.logWarn("okhttp-api-ex","wrapApiRequest CancellationException must throws")
                        throw throwable
                    }
                    else -> {
                        LogUtils2.logError("okhttp-api-ex","wrapApiRequest failure: ${throwable.message}")
                        if (successCalled) return@onFailure
                        if (!isActive) {
                            LogUtils2.logInfo("okhttp-api-ex","wrapApiRequest failure scope cancel")
                            return@onFailure
                        }
                        // Other exceptions, such as I/O errors, are turned into a code and message
                        // pair by NetworkErrorMapper, and that pair becomes the failure response.
                        val error = NetworkErrorMapper.toErrorPair(throwable)
                        val errorResponse = ApiResponse<C>().apply {
                            code = error.first
                            message = error.second
                        }
                        LogUtils2.logDebug("okhttp-api-ex","wrapApiRequest exception code: ${errorResponse.code} message: ${errorResponse.message}")

                        withContext(Dispatchers.Main) {
                            onFailure(errorResponse)
                        }
                    }
                }
            }
        }
    )
}

/**
 * Fetches stylization templates for the given version through the shared request wrapper.
 */
suspend fun CoroutineScope.getStylizationTemplates(
    version: String,
    onSuccess: suspend (StylizationTemplateResponse) -> Unit,
    onFailure: suspend (ApiResponse<StylizationTemplate>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.getStylizationTemplates(version)
        },
        onSuccess = onSuccess,
        onFailure = onFailure
    )
}

/**
 * Submits a stylization job; its result is then polled with queryStylizationTask.
 */
suspend fun CoroutineScope.generateStylizationImage(
    request: StylizationGenerateRequest,
    onSuccess: suspend (StylizationGenerateResponse) -> Unit,
    onFailure: suspend (ApiResponse<StylizationTask>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.generateStylization(request)
        },
        onSuccess = onSuccess,
        onFailure = onFailure
    )
}

suspend fun CoroutineScope.queryStylizationTask(
    id: String,
    onSuccess: suspend (StylizationGenerateResponse) -> Unit,
    onFailure: suspend (ApiResponse<StylizationTask>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.getStylizationResult(id)
        },
        onSuccess = onSuccess,
        onFailure = onFailure
    )
}

/**
 * Cancels a stylization job by id, reporting through ApiResponse<Unit> in both callbacks.
 */
suspend fun CoroutineScope.cancelStylizationTask(
    id: String,
    onSuccess: suspend (ApiResponse<Unit>) -> Unit,
    onFailure: suspend (ApiResponse<Unit>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.cancelStylization(id)
        },
        onSuccess = onSuccess,
        onFailure = onFailure
    )
}

/**
 * Requests an export of the chart with the given id using the supplied export options.
 */
suspend fun CoroutineScope.export(
    id: String,
    body: ExportRequest,
    onSuccess: suspend (ExportResponse) -> Unit,
    onFailure: suspend (ApiResponse<Export>) -> Unit,
) {
    wrapApiRequest(
        block = {
            CloudPaintApi.instance.exportChart(id, body)
        },
        onSuccess = onSuccess,
        onFailure = onFailure
    )
}

/**
 * Uploads the image behind a content Uri, keyed by the Uri string, and hands back the UpLoads data
 * that the server returned for it.
 */
suspend fun CoroutineScope.uploadFile(
    picture: Uri,
    onSuccess: suspend (UploadsResponse) -> Unit,
    onFailure: suspend (ApiResponse<UpLoads>) -> Unit,
) {
    val uriString = picture.toString()
    LogUtils2.logDebug("okhttp-api-ex", "uploadFile uri ${LogUtils2.maskString(uriString)}")

    //上传文件缓存 有则直接返回不需要执行上传
    val cache = ProcessWarmupHelper.getCachedUploads(uriString)
    // A cache hit reports success with code 0 and the cached data without any network check or
    // request.
    if (cache != null) {
        val uploadsResponse = UploadsResponse().apply {
            code = 0
            message = "success"
            this.data = cache
        }
        withContext(Dispatchers.Main) {
            onSuccess(uploadsResponse)
        }
        LogUtils2.logDebug("okhttp-api-ex", "uploadFile uri cache exist")
        return
    }
    //根据URI的到对应的文件
    val baData = UploadFileHelper.readUriBytes(picture)
    // A null read result is reported as -1008 on the main thread, and no upload is attempted.
    if (baData == null) {
        LogUtils2.logError("okhttp-api-ex", "uploadFile uriToByteArray error")
        withContext(Dispatchers.Main) {
            onFailure(
                ApiResponse<UpLoads>().apply {
                    code = -1008
                    message = "uri to byteArray fail"
                }
            )
        }
        return
    }
    // The Uri string is passed as the cache key, so a later call with the same Uri hits the cache
    // in uploadFile.
    uploadBitmapData(uriString,baData, onSuccess,onFailure)
}

/**
 * Takes the cache key and the raw bytes and runs a two-step upload, first requesting an upload URL
 * and then putting the bytes to it, inside one wrapApiRequest call, so both steps share a single
 * timeout and connectivity check.
 */
suspend fun CoroutineScope.uploadBitmapData(
    fileMd5: String,
    bitmapData: ByteArray,
    onSuccess: suspend (UploadsResponse) -> Unit,
    onFailure: suspend (ApiResponse<UpLoads>) -> Unit,
) {
    wrapApiRequest(
        block = {
            //上传文件缓存 有则直接返回不需要执行上传
            val cache = ProcessWarmupHelper.getCachedUploads(fileMd5)
            if (cache != null) {
                LogUtils2.logDebug("okhttp-api-ex", "uploadFile uploads file cache exist")
                // A cache hit is wrapped as a successful Retrofit response, so wrapApiRequest
                // treats it like a server reply.
                Response.success(
                    UploadsResponse().apply {
                        code = 0
                        message = "success"
                        this.data = cache
                    }
                )
            } else {
                //获取上传的url
                val uploadUrl = CloudPaintApi.instance.uploadFile(
                    UploadRequest().apply { fileSize = bitmapData.size.toLong() }
                )
                // Defaults to the upload-URL response, so if that request fails it reaches
                // wrapApiRequest unchanged and goes to onFailure.
                var uploadsResponse: Response<UploadsResponse> = uploadUrl
                //如果获取uploadUrl成功 上传文件
                if (uploadUrl.isSuccessful &&
                    uploadUrl.body()?.isSuccess == true
                ) {
                    LogUtils2.logDebug("okhttp-api-ex", "uploadFile uploads url success")
                    //上传文件
                    val putResp = UploadFileHelper.putFile(
                        uploadUrl.body()?.getUploadUrl() ?: "",
                        bitmapData,
                        uploadUrl.body()?.getMimeType() ?: ""
                    )
                    // A failed put replaces the response body with one carrying the put's code and
                    // message and null data; wrapApiRequest then routes it by that body's
                    // isSuccess.
                    if (!putResp.isSuccess) {
                        val errorResponse = UploadsResponse().apply {
                            code = putResp.code
                            message = putResp.message
                            data = null
                        }
                        uploadsResponse = Response.success(errorResponse)
                        LogUtils2.logError("okhttp-api-ex", "uploadFile file upload fail ${putResp.code}")
                    } else {
                        //文件上传成功
                        val successDto = uploadUrl.body()?.data

                        // Only a completed put is cached, storing the data from the upload-URL
                        // response under the key.
                        ProcessWarmupHelper.cacheUploads(fileMd5, successDto)
                        LogUtils2.logDebug("okhttp-api-ex", "uploadFile file upload  success")
                    }
                }
                // On success this is still the upload-URL response, so onSuccess receives that
                // body and its data.
                uploadsResponse
            }
        },
        onSuccess = onSuccess,
        onFailure = onFailure
    )
}
