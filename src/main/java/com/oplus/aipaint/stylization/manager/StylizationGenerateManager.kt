/*
 * Runs one stylization generation at a time. An image is uploaded, or an earlier objectKey is
 * reused, then a generate request is sent, the task is polled, and its images are preloaded before
 * the result joins the task list. handlePreloadSuccess keeps that list at three entries. While
 * generating is true, two coroutine loops run side by side: a mock loop that nudges
 * progressPercent toward 99, and a query loop that polls until progressRunning is cleared. The UI
 * sees results and errors only through the LiveData fields, several of which are set with value
 * and so expect the main thread. The query-failure and generate-failure paths here end in
 * resetWhenTaskInterrupted, which stops both loops and marks the status FAULT two seconds later.
 */
package com.oplus.aipaint.stylization.manager

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.prefs.AppSettings
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.background.AIPaintScene
import com.oplus.aipaint.base.background.BaseGenerateManager
import com.oplus.aipaint.base.background.GenerateState
import com.oplus.aipaint.base.cloud.LoopQueryConfigHelper
import com.oplus.aipaint.base.datatrack.StylerTrackReporter
import com.oplus.aipaint.base.network.api.entity.LoadingProgress
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.network.api.entity.StylizationThumbnail
import com.oplus.aipaint.base.network.api.entity.UpLoads
import com.oplus.aipaint.base.network.api.generateStylizationImage
import com.oplus.aipaint.base.network.api.getStylizationTemplates
import com.oplus.aipaint.base.network.api.queryStylizationTask
import com.oplus.aipaint.base.network.api.uploadFile
import com.oplus.aipaint.base.network.api.request.StylizationGenerateRequest
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.repository.imagecache.entity.ImageMetaData
import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.SingleLiveEvent
import com.oplus.aipaint.common.utils.TaskScheduler
import com.oplus.aipaint.common.utils.toJson
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.entity.ThumbnailShape
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 全局漫画任务生成管理类
 */
class StylizationGenerateManager : BaseGenerateManager(AIPaintScene.STYLIZATION) {

    /**
     * acquire hands out one shared instance and creates it on the first call. release calls the
     * base reset and drops the instance, so the next acquire builds a fresh manager with new
     * LiveData objects that old observers are not attached to.
     */
    companion object ManagerHolder {
        private const val TAG = "StylizationGenerateManager"
        private var instance: StylizationGenerateManager? = null

        fun acquire(): StylizationGenerateManager {
            val current = instance
            instance = current ?: StylizationGenerateManager()
            return instance!!
        }

        fun release() {
            instance?.reset()
            instance = null
        }
    }

    // ===== 任务状态 =====

    /** 轮询查询 Job（可取消） */
    internal var queryJob: Job? = null
    /** 进度 Mock Job（可取消） */
    private var mockProgressJob: Job? = null
    /** 图片预加载 Job（可取消） */
    internal var preloadImageJob: Job? = null
    /** 水印预加载 Job（可取消） */
    private var preloadWatermarkJob: Job? = null
    /** 图片上传 Job（可取消） */
    private var uploadJob: Job? = null
    /** 轮询开始时间（用于超时判断） */
    private var progressStartTime: Long = 0L
    /** 当前是否有挂起的生成错误需要展示 */
    private var errorPending = false
    /** 是否正在轮询查询任务 */
    internal var progressRunning = false
    /** 是否正在生成（控制 Mock 进度循环） */
    internal var generating = false
    /**
     * retainFlag is copied into savedRetainFlag at the start of each generation, and resetState
     * clears both.
     */
    private var savedRetainFlag = false
    private var retainFlag = false
    private var forceRefresh = false
    private var pendingReset = false
    /** 开始生成的时间戳 */
    private var generateStartTime: Long = 0L

    /** 选中的模板 */
    private var selectedTemplate: StylizationTemplateItem? = null
    private var pendingTaskId: String? = null

    /** 图片上传后返回的 uploads 信息 */
    internal var uploadInfo: UpLoads? = null
    /** 当前生成使用的 prompt */
    private var currentPrompt: StylizationTaskPrompt? = null
    /** 是否处于编辑 Mode */
    private var inEditModel = false

    /** 查询次数（用于丢弃过期的查询结果） */
    internal var queryCount = 0
    /** 网络超时累计次数 */
    private var networkTimeoutCount: Int = 0

    // ===== LiveData =====

    /** 模板列表 */
    private val templatesLive = MutableLiveData<List<StylizationTemplateItem>>()
    /** 任务列表 */
    private val taskListLive = MutableLiveData<List<StylizationTask>>()
    /** 选中的任务 */
    private val selectedTaskLive = MutableLiveData<StylizationTask>()
    /** 当前生成中的任务 */
    private val currentTaskLive = MutableLiveData<StylizationTask>()
    /** 进度条 */
    private val progressLive = MutableLiveData<LoadingProgress>()
    /** 生成状态 */
    private val generateStatusLive = MutableLiveData<TaskGenerateStatus>()
    /** 生成失败且没有选中任务时的事件 */
    private val faultEvent = SingleLiveEvent<Boolean>()
    /** 生成失败错误消息事件（用于展示 Toast） */
    private val errorMessageEvent = SingleLiveEvent<String>()
    /** 是否可直接启动（LiveData） */
    private val directLaunchStateLive = MutableLiveData<Int>()

    // ===== 配置值 =====

    /** 查询超时时长（毫秒） */
    private val timeoutMs: Long = LoopQueryConfigHelper.getQueryDuration()
    /** 查询间隔时长（毫秒） */
    private val pollIntervalMs: Long = LoopQueryConfigHelper.getQueryIntervalTime()
    /**
     * Decides how resetWhenTaskInterrupted reports an error. When true, the message is posted and
     * the service stopped; otherwise errorPending is set so the error can be shown later.
     * isServiceRunning also returns this flag.
     */
    private var active = true
    /** 当前进度百分比 */
    private var progressPercent = 1
    /** 缩略图形状 */
    private var thumbnailShape = ThumbnailShape.SHAPE_NONE
    /**
     * True from the start of a generation until resetWhenTaskInterrupted clears it; callers read
     * it through isResultPending.
     */
    private var resultPending = true

    /**
     * Read once at construction from AppSecrecyFeatureUtils.isSellMode. When true, polling waits a
     * fixed 1000 ms instead of pollIntervalMs, and cached tasks get a 500 ms mock tick and mock
     * steps of up to 19.
     */
    private val lowPerformance: Boolean =
        AppSecrecyFeatureUtils.isSellMode(AppContextHolder.getApplicationContext())

    // ===== 生命周期回调 =====

    override val deepLinkPath: String get() {
        // The empty path is returned only when the last generation failed and the task list is
        // null or empty; in every other state the stylization action string is returned.
        val needRefocus = generateStatusLive.value == TaskGenerateStatus.FAULT && canRunInBackground()
        return if (needRefocus) "" else "action.oplus.aipaint.stylization"
    }

    /**
     * True only while no task has been kept, meaning the list is null or empty.
     */
    override fun canRunInBackground(): Boolean {
        val taskList = taskListLive.value
        return taskList.isNullOrEmpty()
    }

    // ===== 上传相关 =====

    /** 上传图片 */
    private fun uploadImage() {
        // The log records whether the source URI is missing. With no URI nothing is launched;
        // otherwise the job is kept in uploadJob so cancelGenerateTask can stop the upload.
        LogUtils2.logDebug(TAG, "uploadImage:${getImageInfo()?.getUploadPicUri() == null}")
        getImageInfo()?.getUploadPicUri()?.let { uri ->
            uploadJob = CoroutineScopes.getIoScope().launch(Dispatchers.IO) {
                uploadImage(uri)
            }
        }
    }

    suspend fun uploadImage(uri: Uri) {
        // coroutineScope makes this call suspend until any child work started inside it finishes.
        // Success and failure are handed to UploadSuccessHandler and UploadFailureHandler, each
        // built around this manager.
        coroutineScope {
            uploadFile(
                uri,
                { UploadSuccessHandler(this@StylizationGenerateManager)(it) },
                { UploadFailureHandler(this@StylizationGenerateManager)(it) },
            )
        }
    }

    // ===== 生成任务 =====

    /** 调用服务端生成 */
    internal fun generateTask(objectKey: String?) {
        // A null or empty key leaves nothing to generate from, so the call is dropped with only a
        // warning.
        if (objectKey.isNullOrEmpty()) {
            LogUtils2.logWarn(TAG, "generateTask:objectKey is null")
            return
        }
        // Captured before launching and handed to the failure callback, so the elapsed time counts
        // from the moment of the request.
        val generateStartTime = SystemClock.elapsedRealtime()
        CoroutineScopes.getIoScope().launch {
            // User-entered text takes precedence over the template prompt, and a user-picked
            // template id over the default one. For example, inputTxt null with prompt "cat" sends
            // "cat", and a blank result is sent as an empty string.
            val promptStr = (currentPrompt?.inputTxt ?: currentPrompt?.prompt).orEmpty()
            val templateId = currentPrompt?.inputTemplateId ?: currentPrompt?.templateId
            val watermarkEnabled = AppSettings.isWatermarkOpen()
            val request = StylizationGenerateRequest(
                objectKey,
                templateId,
                promptStr.takeIf { it.isNotBlank() }.orEmpty(),
                watermarkEnabled
            )
            generateStylizationImage(
                request,
                { generateTaskOnSuccess(it, this@StylizationGenerateManager) },
                { handleGenerateTaskResponse(it, generateStartTime) }
            )
        }
    }

    /** 启动 Mock 进度更新循环 */
    private fun startMockProgress() {
        mockProgressJob = CoroutineScopes.getIoScope().launch(Dispatchers.IO) {
            // The loop runs until the job is cancelled or generating is cleared. The flag is
            // checked only before each delay, so one more tick can fire after it turns false.
            while (isActive && generating) {
                val liveTask = currentTaskLive.value
                val mockInterval: Long =
                    if (lowPerformance && liveTask != null && liveTask.isCacheData) 500L else 1000L
                delay(mockInterval)
                // Each tick runs MockProgressStarter on the main dispatcher.
                withContext(Dispatchers.Main) { MockProgressStarter(this@StylizationGenerateManager)() }
            }
        }
    }

    /** 上报任务开始（taskId 与 requestId） */
    internal fun reportTaskIds(taskId: String?, requestId: String?) {
        // Track params are filled in only when the base class has them; the begin event is sent in
        // either case.
        getImageInfoTrackParams()?.taskId = taskId.orEmpty()
        getImageInfoTrackParams()?.requestId = requestId.orEmpty()
        StylerTrackReporter.reportStylerBegin(getImageInfoTrackParams())
    }

    /** 后置上报生成状态 */
    internal fun reportGenerateTrack(
        taskId: String?,
        requestId: String?,
        isSuccess: Boolean,
        failStage: String?,
        failReason: String?
    ) {
        getImageInfoTrackParams()?.taskId = taskId.orEmpty()
        getImageInfoTrackParams()?.requestId = requestId.orEmpty()
        StylerTrackReporter.reportStylerEnd(
            getImageInfoTrackParams(), isSuccess, failStage.orEmpty(), failReason.orEmpty()
        )
    }

    /** 推进 Mock 进度步进 */
    internal fun advanceMockProgress() {
        // When FlavorUtils.isFeatureEnabled is true, the step bound drops from 8 to 5. A
        // low-performance device showing a cached task raises it to 20.
        val upperBound = if (FlavorUtils.isFeatureEnabled()) 5 else 8
        val effectiveUpperBound = if (lowPerformance) {
            val liveTask = currentTaskLive.value
            if (liveTask != null && liveTask.isCacheData) 20 else upperBound
        } else { upperBound }
        // Random.nextInt(1, bound) excludes the bound, so each step adds between 1 and bound−1;
        // with bound 8 that is 1–7. The sum is capped at 99, so 96 + 7 gives 99; only
        // handlePreloadSuccess sets 100.
        progressPercent = minOf(progressPercent + Random.nextInt(1, effectiveUpperBound), 99)
        val liveTask = currentTaskLive.value
        // Status falls back to 1 when no task is current yet, and the ready flag comes from the
        // current task's isReady.
        progressLive.postValue(
            LoadingProgress(liveTask?.status ?: 1, progressPercent, liveTask?.isReady() == true)
        )
    }

    /** 启动轮询查询任务 */
    internal fun startQueryProgress() {
        // Both flags gate the loops, so they are set before the launch to make the first
        // progressRunning check pass. networkTimeoutCount is reset so each run gets a fresh retry
        // allowance.
        progressRunning = true
        generating = true
        progressStartTime = SystemClock.elapsedRealtime()
        networkTimeoutCount = 0
        queryJob = CoroutineScopes.getIoScope().launch(Dispatchers.IO) {
            // 首次立即触发一次查询
            if (!isActive || !progressRunning) return@launch
            withContext(Dispatchers.Main) { QueryProgressBlock(this@StylizationGenerateManager)() }
            // After the immediate first query, each wait is pollIntervalMs, or a fixed 1000 ms
            // when lowPerformance is set.
            val initialDelay: Long = if (lowPerformance) 1000L else pollIntervalMs
            delay(initialDelay)
            while (true) {
                // 检查超时
                if (SystemClock.elapsedRealtime() - progressStartTime > timeoutMs) {
                    val liveTask = currentTaskLive.value
                    reportGenerateTrack(
                        liveTask?.id.toString(),
                        "",
                        false,
                        "timeOut",
                        ""
                    )
                    LogUtils2.logError(TAG, "queryProgress:time out")
                    withContext(Dispatchers.Main) { QueryProgressResetBlock(this@StylizationGenerateManager)() }
                }
                if (!isActive || !progressRunning) return@launch
                withContext(Dispatchers.Main) { QueryProgressBlock(this@StylizationGenerateManager)() }
                val delayTime: Long = if (lowPerformance) 1000L else pollIntervalMs
                delay(delayTime)
            }
        }
    }

    /** 轮询查询任务状态（主循环步骤） */
    internal suspend fun queryStylizationTask() {
        // Each call gets a fresh sequence number, and the handlers receive it so replies from
        // older queries can be ignored. For example, a failure of query 4 that arrives after query
        // 5 started is dropped.
        queryCount++
        val currentQueryCount = queryCount
        val taskId = currentTaskLive.value?.id
        // With no current task (for example, one cleared by cancel or failure) there is nothing to
        // poll. The count has still been bumped, which makes any in-flight replies stale.
        if (taskId == null) {
            LogUtils2.logWarn(TAG, "queryStylizationTask:currentGeneratingTask is null")
            return
        }
        // Failure replies are switched to the main dispatcher before
        // StylizationQueryFailureHandler runs.
        CoroutineScopes.getIoScope().queryStylizationTask(
            taskId,
            { StylizationQueryResponseHandler(currentQueryCount, this)(it) },
            { resp -> withContext(Dispatchers.Main) { StylizationQueryFailureHandler(this@StylizationGenerateManager, resp, currentQueryCount)() } }
        )
    }

    /** 是否为网络超时错误码 */
    private fun isNetworkTimeout(code: Int): Boolean = code == -1002

    /** 根据错误码展示生成失败提示 */
    internal fun showErrorToast(code: Int) {
        // -1004 maps to the no-network message; every other code gets the generic failure text.
        ToastUtils.showToast(if (code == -1004) R.string.error_no_network else R.string.chart_generate_fail_other)
    }

    /** 查询失败处理（含过期查询检查和网络超时重试逻辑） */
    internal fun handleQueryFailure(code: Int, capturedCount: Int) {
        LogUtils2.logError(TAG, "queryStylizationTaskOnFailure:onFailure $code")
        val currentCount = queryCount
        // A reply from a superseded query is ignored and leaves the current poll untouched.
        if (capturedCount != currentCount) {
            LogUtils2.logWarn(TAG, "queryStylizationTaskOnFailure:$capturedCount,$currentCount")
            return
        }
        // Up to four -1002 timeouts per run are tolerated: the check passes at counts 0 through 3
        // and bumps the counter each time, so the fifth timeout falls through to reporting and
        // reset. The query loop keeps polling in the meantime.
        if (isNetworkTimeout(code) && networkTimeoutCount <= 3) {
            networkTimeoutCount++
            LogUtils2.logWarn(TAG, "queryStylizationTaskOnFailure:isNetworkTimeOut:$networkTimeoutCount")
            return
        }
        val liveTask = currentTaskLive.value
        // Other errors are tracked with the task status as the fail stage and the code as the
        // reason, before the UI is reset.
        reportGenerateTrack(
            liveTask?.id.toString(), "", false, liveTask?.status.toString(), code.toString()
        )
        resetWhenTaskInterrupted(code)
    }

    /** 任务生成失败时更新 UI 状态 */
    internal fun generateTaskOnFailure(task: StylizationTask, traceId: String?) {
        LogUtils2.logError(TAG, "generateTaskOnFailure:${task.status},$traceId")
        // The flags are cleared first so the mock and query loops stop at their next check.
        // currentTaskLive is then set with value, which requires the main thread.
        progressRunning = false
        generating = false
        currentTaskLive.value = task
        // Invalid prompts map to code 40006, which selects the prompt-not-supported text.
        // Everything else maps to 5, the image-generation-failed text.
        if (task.isPromptInvalid()) {
            resetWhenTaskInterrupted(40006)
        } else {
            resetWhenTaskInterrupted(5)
        }
        reportGenerateTrack(task.id, traceId.toString(), false, task.status.toString(), "")
    }

    /** 重置生成 UI 状态并展示错误信息 */
    internal fun resetWhenTaskInterrupted(errorCode: Int, quota: Int = 0) {
        LogUtils2.logError(TAG, "resetWhenTaskInterrupted:$errorCode")
        // Clears both loop flags and cancels both jobs, then rewinds progress to 1 for the next
        // run.
        generating = false
        progressRunning = false
        resultPending = false
        queryJob?.cancel()
        mockProgressJob?.cancel()
        progressPercent = 1
        val errorResId: Int = when (errorCode) {
            -1004 -> R.string.error_no_network
            5 -> R.string.error_image_generate_fail
            // 429 selects the monthly-limit string only when quota is positive. For example, quota
            // 10 yields that string formatted with "10", while quota 0 yields the generic text.
            429 -> {
                if (quota > 0) R.string.current_month_image_use_end_v1
                else R.string.chart_generate_fail_other
            }
            10001 -> R.string.error_image_recognition
            40009 -> R.string.stylization_template_not_support
            40003 -> R.string.error_pic_too_large
            40004 -> R.string.error_pic_type
            40005,
            40006 -> R.string.stylization_prompt_not_support
            40007 -> R.string.task_language_not_support
            else -> R.string.chart_generate_fail_other
        }
        val errorMessage = if (errorResId == R.string.current_month_image_use_end_v1 && quota > 0) {
            context.resources.getString(errorResId, quota.toString())
        } else {
            context.resources.getString(errorResId)
        }
        // While active, the message goes out at once and the service stops. Otherwise errorPending
        // records that an error still needs showing.
        if (active) {
            errorMessageEvent.postValue(errorMessage)
            stopService()
        } else {
            errorPending = true
        }
        updateGenerateState(GenerateState.Failed(errorCode, errorResId, quota))
        // The FAULT status is applied 2000 ms later by markFaultAfterDelay, posted to the main
        // thread.
        TaskScheduler.postToMain(2000L) { markFaultAfterDelay() }
    }

    /** 延迟标记生成失败状态 */
    private fun markFaultAfterDelay() {
        // faultEvent fires only when no earlier result is selected. In both cases the status
        // becomes FAULT and the current task is cleared; with an empty list, this also switches
        // deepLinkPath to the empty path.
        if (selectedTaskLive.value == null) {
            faultEvent.value = true
        }
        generateStatusLive.value = TaskGenerateStatus.FAULT
        currentTaskLive.value = null
    }

    // ===== 预加载 =====

    /** 预加载任务图片 */
    internal fun preloadImage(task: StylizationTask) {
        // Runs in a standalone scope with a SupervisorJob instead of the shared IO scope, so only
        // preloadImageJob can cancel it. The watermark preload starts alongside it.
        preloadImageJob = CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            PreloadImageBlock(task, this@StylizationGenerateManager).run { invoke() }
        }
        // 预加载水印
        preloadWatermarkImage(task)
    }

    /** 图片预加载成功后更新任务列表和状态 */
    internal fun handlePreloadSuccess(task: StylizationTask) {
        LogUtils2.logInfo(TAG, "preloadImageSuccess: success")
        // A new list is built each time. When three tasks are already held, the oldest at index 0
        // is dropped before the append, keeping the list at three.
        val list = taskListLive.value?.toMutableList() ?: mutableListOf()
        if (isTaskListFull()) list.removeAt(0)
        list.add(task)
        for (t in list) { t.prompt?.exitEditModel() }
        taskListLive.value = list
        // These LiveData values are set with value, so this method must be called on the main
        // thread. The new task becomes both selected and current, and progress jumps to 100.
        selectedTaskLive.value = task
        currentTaskLive.value = task
        progressPercent = 100
        progressLive.postValue(LoadingProgress(task.status, progressPercent, true))
        generateStatusLive.postValue(TaskGenerateStatus.SUCCESS)
        updateGenerateState(GenerateState.Success)
        stopService()
        // generating is cleared and the mock job cancelled only after the final 100% progress and
        // the SUCCESS status have been posted.
        generating = false
        mockProgressJob?.cancel()
    }

    /** 预加载水印图片 */
    private fun preloadWatermarkImage(task: StylizationTask) {
        // Nothing is preloaded when the watermark setting is off. The launch is wrapped so that a
        // failure to start is only logged.
        if (AppSettings.isWatermarkOpen().not()) return
        try {
            preloadWatermarkJob = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                .launch { PreloadWatermarkBlock(task, this@StylizationGenerateManager).run { invoke() } }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "preloadWatermarkImage: $e")
        }
    }

    // ===== 图片元数据 =====

    /** 解析编辑 Mode 下的图片元数据 */
    fun parseImageMetaDataInEditModel(imageInfo: ImageInfo) {
        LogUtils2.logDebug(TAG, "parseImageMetaDataInEditModel")
        // The state is reported as Success before parsing begins on IO. The parse runs without a
        // stored job, so cancelGenerateTask cannot stop it.
        updateGenerateState(GenerateState.Success)
        CoroutineScopes.getIoScope().launch(Dispatchers.IO) {
            parseImageMetaDataTask(imageInfo)
        }
    }

    /** 构建图片标签元数据 */
    fun buildImageMetaData(objectKey: String?): ImageMetaData {
        // aiFunction 1 and the device id are fixed fields. stylizationInfo is a JSON string
        // holding the selected task's template id, the given objectKey and the task serialized
        // with toJson. With org.json, a null value removes its key, so a missing selection yields
        // fewer keys.
        return ImageMetaData(
            aiFunction = 1,
            cropRect = getImageInfo()?.localCorpRect,
            stylizationInfo = JSONObject().apply {
                put("templateId", selectedTaskLive.value?.prompt?.templateId)
                put("objectKey", objectKey)
                put("task", selectedTaskLive.value?.toJson())
            }.toString(),
            uniqueId = DeviceUtils.getDuId()
        )
    }

    // ===== 直接启动 =====

    /** 是否可直接启动页面 */
    fun canLaunchDirectly(): Boolean {
        // The result is true unless all three hold: the direct-launch state is 1, the last
        // generation did not fail, and an image is set. For example, state 1 with status RUNNING
        // and an image present gives false.
        val state = directLaunchStateLive.value == 1
        val generateFailed = generateStatusLive.value == TaskGenerateStatus.FAULT
        val hasImageUri = getImageInfo() != null
        val result = !state || generateFailed || !hasImageUri
        LogUtils2.logDebug(TAG, "canLaunchDirectly:$result")
        return result
    }

    // ===== 模板 =====

    /** 获取漫画模板列表（优先读缓存 Db，再后台更新） */
    fun fetchTemplates() {
        CoroutineScopes.getIoScope().launch(Dispatchers.IO) {
            // Cached rows are posted first so the UI has templates before the network answers.
            val localTemplates = AppDatabaseHelper.getDatabase().stylizationTemplateDao().getAll()
            templatesLive.postValue(localTemplates)
            // The version of the first cached row is sent, or "v0" when the cache is empty or that
            // row has no version. fetchTemplatesOnSuccess also receives the cached list.
            var currentVersion = "v0"
            if (localTemplates.isNotEmpty()) {
                localTemplates[0].version?.let { currentVersion = it }
            }
            LogUtils2.logDebug(TAG, "fetchStylizationTemplatesFromServer:${currentVersion}")
            getStylizationTemplates(
                currentVersion,
                { fetchTemplatesOnSuccess(it, localTemplates, this@StylizationGenerateManager) },
                { fetchTemplatesOnFailure(it, this@StylizationGenerateManager) }
            )
        }
    }

    /** 获取任务缩略图列表 */
    fun getThumbnails(): List<StylizationThumbnail> {
        // Flattens every image of every task, in list order, into thumbnails. Tasks without images
        // add nothing, and a null list yields an empty result.
        val thumbnails = ArrayList<StylizationThumbnail>()
        taskListLive.value?.let { tasks ->
            for (task in tasks) {
                val imageList = task.images
                if (imageList != null) {
                    for (img in imageList) {
                        thumbnails.add(
                            StylizationThumbnail(
                                task.id,
                                img.imageUrl,
                                img.imagePreviewUrl,
                                img.objectKey
                            )
                        )
                    }
                }
            }
        }
        return thumbnails
    }

    /** 缩略图切换时更新选中的任务 */
    fun updateTaskWhenThumbnailChanged(thumbnail: StylizationThumbnail?) {
        LogUtils2.logDebug(TAG, "updateTaskWhenThumbnailChanged:")
        val selectedTask = selectedTaskLive.value
        // Does nothing when the thumbnail belongs to the task that is already selected.
        if (selectedTask?.id == thumbnail?.taskId && thumbnail != null) {
            LogUtils2.logWarn(TAG, "updateTaskWhenThumbnailChanged:task is not change")
            return
        }
        val tasks = taskListLive.value ?: return
        // An unknown task id changes nothing. A matching task is flagged isThumbnailUpdate before
        // it becomes the selection.
        val task = tasks.firstOrNull { it.id == thumbnail?.taskId }
        if (task != null) {
            task.isThumbnailUpdate = true
            selectedTaskLive.value = task
        }
    }

    // ===== 生成入口 =====

    /** 发起图片生成 */
    fun generateImage(prompt: StylizationTaskPrompt) {
        LogUtils2.logDebug(TAG, "generateImage:${uploadInfo == null}")
        // The prompt is stored even when a run is already going, but that run is not restarted
        // with it.
        currentPrompt = prompt
        if (isTaskGenerating()) {
            LogUtils2.logWarn(TAG, "generateImage:isTaskGenerating")
            return
        }
        savedRetainFlag = retainFlag
        setRunningBackground(false)
        resultPending = true
        generating = true
        progressPercent = 1
        // One step is applied immediately so the bar moves before the first mock tick.
        advanceMockProgress()
        startMockProgress()
        updateGenerateState(GenerateState.Generating(progressPercent))
        generateStartTime = SystemClock.elapsedRealtime()
        generateStatusLive.value = TaskGenerateStatus.RUNNING
        startService()
        // A cached upload result is reused. setImageInfo clears it, so a newly chosen image is
        // uploaded again.
        if (uploadInfo == null) uploadImage() else generateTask(uploadInfo?.objectKey)
    }

    /** 基于已有图片重新生成 */
    fun generateImageByTaskImage(prompt: StylizationTaskPrompt, thumbnail: StylizationThumbnail?) {
        currentPrompt = prompt
        if (isTaskGenerating()) {
            LogUtils2.logWarn(TAG, "generateImageByTaskImage:isTaskGenerating")
            return
        }
        // With a usable objectKey the earlier upload is reused directly. Otherwise this falls back
        // to generateImage, which uploads or reuses uploadInfo.
        if (thumbnail?.objectKey.isNullOrEmpty().not()) {
            LogUtils2.logDebug(TAG, "generateImageByTaskImage:start")
            savedRetainFlag = retainFlag
            progressPercent = 1
            setRunningBackground(false)
            resultPending = true
            generating = true
            advanceMockProgress()
            startMockProgress()
            updateGenerateState(GenerateState.Generating(progressPercent))
            generateStatusLive.value = TaskGenerateStatus.RUNNING
            startService()
            generateTask(thumbnail?.objectKey)
        } else {
            LogUtils2.logWarn(TAG, "generateImageByTaskImage:objectKey is null")
            generateImage(prompt)
        }
    }

    /** 取消生成任务 */
    fun cancelGenerateTask() {
        LogUtils2.logWarn(TAG, "cancelGenerateTask")
        progressPercent = 1
        setRunningBackground(false)
        progressRunning = false
        generating = false
        uploadJob?.cancel()
        preloadImageJob?.cancel()
        preloadWatermarkJob?.cancel()
        mockProgressJob?.cancel()
        // Local jobs are cancelled unconditionally. The query job, the service and the STOP status
        // are touched only while the status is RUNNING.
        if (isTaskGenerating()) {
            queryJob?.cancel()
            stopService()
            generateStatusLive.postValue(TaskGenerateStatus.STOP)
        }
        val liveTask = currentTaskLive.value
        if (liveTask == null) {
            LogUtils2.logWarn(TAG, "cancelGenerateTask:currentGeneratingTask is null")
            return
        }
        // The current task is cleared with postValue, and the server-side cancel runs on IO with
        // the task captured above.
        currentTaskLive.postValue(null)
        CoroutineScopes.getIoScope().launch {
            cancelGeneratingTask(this, liveTask)
        }
    }

    // ===== getter / setter =====

    fun getTemplatesLive() = templatesLive
    fun getTaskListLive() = taskListLive
    fun getSelectedTaskLive() = selectedTaskLive
    fun getCurrentTaskLive() = currentTaskLive
    fun getProgressLive() = progressLive
    fun getFaultEvent() = faultEvent
    fun getErrorMessageEvent() = errorMessageEvent
    fun getDirectLaunchStateLive() = directLaunchStateLive
    fun getGenerateStatus() = generateStatusLive
    fun getSelectedTemplate() = selectedTemplate
    fun getCurrentPrompt() = currentPrompt
    fun getThumbnailShape() = thumbnailShape
    fun getProgressValue() = progressPercent
    fun getUploadPicUri() = getImageInfo()?.getUploadPicUri()
    fun isActive() = active
    fun isResultPending() = resultPending
    fun isInEditModel() = inEditModel
    fun isPendingReset() = pendingReset
    fun isErrorPending() = errorPending
    fun isForceRefresh() = forceRefresh
    override fun isServiceRunning() = active
    /**
     * True within 3000 ms of the start time recorded by generateImage.
     */
    fun isRecentlyStarted(): Boolean = SystemClock.elapsedRealtime() - generateStartTime < 3000L
    fun hasStylizationInfo(): Boolean {
        val localMetaData = getImageInfo()?.localMetaData
        return !localMetaData?.stylizationInfo.isNullOrEmpty()
    }
    fun isTaskGenerating(): Boolean = generateStatusLive.value == TaskGenerateStatus.RUNNING
    /**
     * Full at exactly three tasks; handlePreloadSuccess uses this to drop the oldest entry.
     */
    fun isTaskListFull(): Boolean = (taskListLive.value?.size ?: 0) == 3
    fun isLowPerformance(): Boolean = lowPerformance
    internal val contextOf: Context get() = context

    fun getFirstImagePreviewUrl(): String? =
        taskListLive.value?.firstOrNull()?.images?.firstOrNull()?.imagePreviewUrl

    fun setForceRefresh(value: Boolean) { forceRefresh = value }
    fun setPendingReset(value: Boolean) { pendingReset = value }
    fun setErrorPending(value: Boolean) { errorPending = value }
    fun setInEditModel(value: Boolean) { inEditModel = value }
    fun setActive(value: Boolean) { active = value }
    fun setPendingTaskId(value: String?) { pendingTaskId = value }
    fun setDirectLaunchStateOn() { directLaunchStateLive.value = 1 }
    fun setDirectLaunchStateOff() { directLaunchStateLive.value = 0 }
    fun setCurrentPrompt(value: StylizationTaskPrompt?) { currentPrompt = value }
    fun restartGeneration() { onActivityStateChanged(false, true, true) }
    fun dispatchStateChange(state: GenerateState) { updateGenerateState(state) }
    fun setSelectedTemplate(value: StylizationTemplateItem?) { selectedTemplate = value }

    /**
     * Replacing the image drops the previous upload result so the next generateImage uploads the
     * new one.
     */
    override fun setImageInfo(imageInfo: ImageInfo) {
        super.setImageInfo(imageInfo)
        uploadInfo = null
    }

    fun handleBackgroundChange(inBackground: Boolean, isClickToBg: Boolean) {
        // Returning to the foreground with nothing running stops the service. The base class then
        // gets the new state together with whether a task is still running.
        if (!inBackground && !isTaskGenerating()) stopService()
        onActivityStateChanged(inBackground, isClickToBg, isTaskGenerating())
    }

    /**
     * Only these six LiveData fields lose their observers; templates, progress and direct-launch
     * state keep theirs.
     */
    fun removeObservers(lifecycleOwner: LifecycleOwner) {
        LogUtils2.logDebug(TAG, "removeObservers")
        taskListLive.removeObservers(lifecycleOwner)
        faultEvent.removeObservers(lifecycleOwner)
        generateStatusLive.removeObservers(lifecycleOwner)
        currentTaskLive.removeObservers(lifecycleOwner)
        selectedTaskLive.removeObservers(lifecycleOwner)
        errorMessageEvent.removeObservers(lifecycleOwner)
    }

    fun resetState() {
        // Clears the task list and selection and resets the cached shape, so resolveThumbnailShape
        // computes it again for the next image.
        taskListLive.value = mutableListOf()
        selectedTaskLive.value = null
        setRunningBackground(false)
        retainFlag = false
        savedRetainFlag = false
        progressPercent = 1
        thumbnailShape = ThumbnailShape.SHAPE_NONE
    }

    fun resolveThumbnailShape(width: Int, height: Int): ThumbnailShape {
        // The first computed shape is kept until resetState clears it. A ratio above 1.2 picks
        // landscape or portrait: 1200×900 (1.33) is landscape, 900×1200 is portrait, and 1100×1000
        // (1.1) is square.
        if (thumbnailShape != ThumbnailShape.SHAPE_NONE) return thumbnailShape
        val shape = when {
            width.toFloat() / height.toFloat() > 1.2f -> ThumbnailShape.SHAPE_LANDSCAPE
            height.toFloat() / width.toFloat() > 1.2f -> ThumbnailShape.SHAPE_PORTRAIT
            else -> ThumbnailShape.SHAPE_SQUARE
        }
        thumbnailShape = shape
        return shape
    }
}

/** The getter form the callers use for the base class's properties. */
internal fun BaseGenerateManager.getImageInfo() = imageInfo
internal fun BaseGenerateManager.getImageInfoTrackParams() = imageInfoTrackParams
