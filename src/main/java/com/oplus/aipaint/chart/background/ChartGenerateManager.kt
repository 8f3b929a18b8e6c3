/*
 * Runs the chart generation lifecycle as one shared instance. startGenerate calls
 * updateChartStyleFromServer, uploads the picture when no objectKey is held, creates a server task
 * and polls it. regenerateImage then downloads the result images, stores them per subcategory in
 * subcategoryCacheMap and publishes the current chart through LiveData that the screen reads via
 * the getters. pageTypeLive switches between the chart, style-edit and data-edit pages, and
 * h5DataLive carries what the WebView draws. A ProgressCountDownTimer started by setGenerateState
 * drives progress, and success, error, stop and cancel each stop it and clear isGenerating.
 * Exports arrive either as a server URL that is downloaded or as base64 chunks from the page; they
 * get an AIGC mark and then go to share, save or insert.
 */
package com.oplus.aipaint.chart.background

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import app.bridge.ChartError
import app.bridge.ChartGenerateType
import app.bridge.ChartGeneratingState
import app.bridge.ExportStatus
import app.bridge.SubcategoryCacheInfo
import app.upload.UploadFileHelper
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.background.AIPaintScene
import com.oplus.aipaint.base.background.BaseGenerateManager
import com.oplus.aipaint.base.background.GenerateState
import com.oplus.aipaint.base.cloud.LoopQueryConfigHelper
import com.oplus.aipaint.base.datatrack.TakeTimeParams
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.network.api.createChartGenerateTask
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartStorageInfo
import com.oplus.aipaint.base.network.api.entity.ChartTheme
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.network.api.entity.ImageItem
import com.oplus.aipaint.base.network.api.entity.ImageStyleOptions
import com.oplus.aipaint.base.network.api.entity.ThemeColors
import com.oplus.aipaint.base.network.api.response.ChartGeneratingResponse
import com.oplus.aipaint.base.network.api.uploadFile
import com.oplus.aipaint.base.network.download.EmptyDownloadListener
import com.oplus.aipaint.base.network.download.FileDownloader
import com.oplus.aipaint.base.repository.imagecache.InsertDataImageCache
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.repository.imagecache.entity.ImageMetaData
import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.base.utils.NoteUtils
import com.oplus.aipaint.base.webview.entity.WebExportData
import com.oplus.aipaint.chart.entity.ChartH5Data
import com.oplus.aipaint.chart.entity.ChartPageType
import com.oplus.aipaint.chart.entity.ChartSubcategory
import com.oplus.aipaint.chart.entity.H5PageContent
import com.oplus.aipaint.chart.export.ExportHelper
import com.oplus.aipaint.chart.repository.ChartStyleManager
import com.oplus.aipaint.chart.ui.ChartType
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.SingleLiveEvent
import com.oplus.aipaint.common.utils.toJson3
import darkmode.DarkModeUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 全局图表任务生成管理类: upload, chart task, polling, result images, the cached results per
 * subcategory and the export. The routines on it live in the other files of this package.
 */
class ChartGenerateManager : BaseGenerateManager(AIPaintScene.CHART) {

    /**
     * Options for updating the current result after a download: the server trace id, a style to
     * apply instead of the default one, and whether a new cache entry is added.
     */
    data class UpdateParams(
        val traceId: String?,
        val style: ChartThemeStyle? = null,
        val forceUpdate: Boolean = false,
    )

    companion object {
        private const val TAG = "ChartGenerateManager"
        private const val DEEP_LINK_CHART = "action.oplus.aipaint.chart"
        private const val DEEP_LINK_PRE_PAGE = "PRE_PAGE_CHART"

        @Volatile
        private var instance: ChartGenerateManager? = null

        @JvmStatic
        fun getInstance(): ChartGenerateManager {
            return instance ?: synchronized(this) {
                instance ?: ChartGenerateManager().also { instance = it }
            }
        }

        /**
         * Cancels everything of the shared manager and drops it; the next getInstance() builds a
         * fresh one.
         */
        @JvmStatic
        fun releaseInstance() {
            LogUtils2.logDebug(TAG, "releaseInstance")
            // cancelAllTasks and reset run on the old instance before the reference is dropped.
            instance?.let {
                it.cancelAllTasks()
                it.reset()
            }
            instance = null
        }

        @JvmStatic
        fun clearGenerateState() {
            // Only delegates, so clearing the generate state also drops the shared instance.
            releaseInstance()
        }

        /**
         * Cancels the running downloads and the task, keeping the manager.
         */
        @JvmStatic
        fun cleanupDownloadJobs() {
            instance?.cancelAllTasks()
        }

        /**
         * Like cleanupDownloadJobs, and waits until the cancelled download jobs have ended.
         */
        @JvmStatic
        fun awaitAndCleanupDownloadJobs() {
            val manager = instance ?: return
            // The list is copied under the same lock clearGenerateCache uses, because
            // cancelAllTasks clears it; joining the copy then waits for the cancelled jobs to
            // finish.
            val jobs = synchronized(manager.generateJob) { manager.generateJob.toList() }
            manager.cancelAllTasks()
            // runBlocking blocks the calling thread until every copied job has ended; any failure
            // from join is swallowed by runCatching.
            runBlocking {
                jobs.forEach { runCatching { it.join() } }
            }
        }
    }

    /**
     * A var because cancelAllTasks replaces it, and a cancelled scope cannot launch again. The
     * SupervisorJob keeps one failing child from cancelling its siblings.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ===== LiveData =====
    private val pageTypeLive = MutableLiveData<ChartPageType>()
    private val styleEditLive = MutableLiveData<Boolean>()
    private val h5DataLive = MutableLiveData<ChartH5Data>()
    private val progressLive = MutableLiveData<ChartGeneratingState>()
    private val loadingLive = MutableLiveData<Boolean>()
    private val errorLive = SingleLiveEvent<ChartError>()
    private val sellModeLive = MutableLiveData<Boolean>()
    private val exportDoneEvent = SingleLiveEvent<Unit>()
    private val cacheLive = MutableLiveData<SubcategoryCacheInfo>()
    private val loadingPageLive = MutableLiveData<Boolean>()

    @get:JvmName("templateLiveValue")
    val templateLive = MutableLiveData<List<ChartType>>()

    @get:JvmName("exportLiveValue")
    val exportLive = SingleLiveEvent<ExportStatus>()

    // ===== cached results, one entry per subcategory =====
    val subcategoryCacheMap: MutableMap<String, SubcategoryCacheInfo> = LinkedHashMap()
    /**
     * chartItemMap and regenerateJob return the same map object as subcategoryCacheMap, not
     * copies, so writes through any name are seen by all.
     */
    val chartItemMap: MutableMap<String, SubcategoryCacheInfo> get() = subcategoryCacheMap
    val regenerateJob: MutableMap<String, SubcategoryCacheInfo> get() = subcategoryCacheMap
    fun getChartCacheMap(): MutableMap<String, SubcategoryCacheInfo> = subcategoryCacheMap

    @get:JvmName("currentChartInfoValue")
    @set:JvmName("currentChartInfoValue")
    var currentChartInfo: ChartGeneratingInfo? = null

    // ===== progress =====
    @set:JvmName("progressValue")
    var progress: Float = 0f
    var progressWeight: Float = 1f
    var progressStep: Int = 0
    var progressStepCount: Int = 0
    var progressText: String? = null
    /**
     * Reused by notifyProgress and updateChartStatus, so posted progress states carry the last
     * status set here.
     */
    private var chartStatus = ChartGeneratingInfo.STATUS_WAITING
    private var progressTimer: ProgressCountDownTimer? = null
    private var pollStartTime = 0L
    /**
     * Read once, when the manager is built.
     */
    private val pollTimeout: Long = LoopQueryConfigHelper.getQueryDuration()
    /**
     * Counts tolerated -1002 poll errors. pollChartProgress and resetChartState reset it;
     * regenerateMetadata does not.
     */
    private var networkTimeoutCount = 0

    // ===== task state =====
    var category: String? = null
    var estimatedFinishTime: Int? = null
    var uploadStartTime: Long = 0
    var editingSubcategory: String? = null
    var regenerateFlag = false
    var generateSource: String? = null
    var estimatedTimeOf: HashMap<String, ImageStyleOptions>? = null
    var cancelJob: Job = Job()
    var retryType: ChartGenerateType? = null
    var objectKey: String? = null
    var errorDisplayJob: Job? = null
    var aigcMarkJob: Job? = null
    /**
     * Downloads of other subcategories' images. Every clear or copy of this list is done under
     * synchronized(generateJob).
     */
    val generateJob: MutableList<Deferred<ChartGeneratingInfo?>> = mutableListOf()
    private var taskJob: Job? = null
    private var exportJob: Job? = null
    private var deleteAt = 0L
    private var isGenerating = false
    /**
     * Set from the system dark mode at each startGenerate and from downloadGeneratingImages;
     * buildChartStyle builds default styles in this mode.
     */
    private var themeMode = "light"

    @get:JvmName("editingChartStyleValue")
    var editingChartStyle: ChartThemeStyle? = null

    @get:JvmName("dataTrackValue")
    val dataTrack: TakeTimeParams = TakeTimeParamsFactory.create()

    @get:JvmName("isExportCancelledValue")
    var isExportCancelled = false

    // ===== screen state =====
    private var rootHeight = 0
    private var editHistory: String? = null
    private var draftSaved = false
    private var watermarkVisible = false
    private var highResEnabled = false
    private var sessionTime = 0L
    private var generationTime = 0L

    /**
     * Read once, when the manager is built.
     */
    private val sellMode: Boolean =
        AppSecrecyFeatureUtils.isSellMode(context)

    private val exportHandler: Handler by lazy { ExportHandlerFactory() }
    /**
     * The open stream and target file of a base64 export; only used inside exportHandler posts.
     */
    private var base64Export: FileOutputStream? = null
    private var base64ExportFile: File? = null

    /**
     * A failure shown while nothing is running deep-links to the previous page; otherwise to the
     * chart page.
     */
    override val deepLinkPath: String
        get() = if (errorLive.value != null && !isGenerating) DEEP_LINK_PRE_PAGE else DEEP_LINK_CHART

    override fun isServiceRunning(): Boolean = isGenerating

    /**
     * Background running is allowed while no result is shown yet.
     */
    override fun canRunInBackground(): Boolean = subcategoryCacheMap.isEmpty()

    // ===== getters the view model reads =====
    fun getPageTypeLive() = pageTypeLive
    fun getStyleEditLive() = styleEditLive
    fun getH5DataLive() = h5DataLive
    fun getProgressLive() = progressLive
    fun getLoadingLive() = loadingLive
    fun getErrorLive() = errorLive
    fun getSellModeLive() = sellModeLive
    fun getExportDoneEvent() = exportDoneEvent
    fun getTemplateLive() = templateLive
    fun getCacheLive() = cacheLive
    fun getExportLive() = exportLive
    fun getLoadingPageLive() = loadingPageLive
    fun getDataTrack() = dataTrack
    /** The style of the chart on show; one set while no chart is cached yet otherwise. */
    fun getEditingChartStyle() = subcategoryCacheMap[currentSubcategory()]?.getCurrentStyle() ?: editingChartStyle
    fun getCurrentChartInfo() = currentChartInfo
    fun setCurrentChartInfo(info: ChartGeneratingInfo?) { currentChartInfo = info }
    fun setProgress(value: Float) { progress = value }
    fun isExportCancelled() = isExportCancelled
    fun isSellMode() = sellMode
    fun getHandler() = exportHandler
    fun getRootHeight() = rootHeight
    fun getEditHistory() = editHistory
    fun getPollStartTime() = pollStartTime
    fun getPollTimeout() = pollTimeout
    /**
     * With no retry type recorded, a load counts as Single.
     */
    fun getLoadType(): ChartGenerateType = retryType ?: ChartGenerateType.Single
    fun getCurrentSubcategory(): String? = currentChartInfo?.subcategory
    fun currentSubcategory(): String = currentChartInfo?.subcategory ?: ""
    /**
     * Prefers editingSubcategory, which switchTemplate sets before the new type's result exists;
     * all three getters give "" when nothing is known.
     */
    fun currentSubcategoryKey(): String = editingSubcategory ?: currentChartInfo?.subcategory ?: ""
    fun getCurrentDetailSubcategory(info: ChartGeneratingInfo? = null): String =
        (info ?: currentChartInfo)?.subcategory ?: ""

    fun isCachedSubcategory(subcategory: String) = subcategoryCacheMap.containsKey(subcategory)
    fun hasCachedHistory() = editHistory != null
    fun isHistoryLoaded() = editHistory != null
    fun isDataEditChanged() = draftSaved
    fun isTemplateMode() = !templateLive.value.isNullOrEmpty()
    /** An export is being made; the screen then stays instead of going to the background. */
    fun isLoading() = exportJob?.isActive == true
    fun isChartEditOrSkip(): Boolean = imageInfo?.let { it.isChartEditMode() || it.skipGenerate() } ?: false

    /** The standard charts (tables, bar, line, pie) that the page draws from the data itself. */
    fun isDataTemplateSubcategory(subcategory: String): Boolean = subcategory in DATA_TEMPLATES
    /** Types the chart page draws itself (the data charts and the mind map) are templates; the others are drawn by the server. */
    fun isNotTemplateSubcategory(subcategory: String): Boolean = ExportHelper.isChartSubcategory(subcategory) == 0

    fun setWatermarkVisible(value: Boolean) { watermarkVisible = value }
    fun setHighResEnabled(value: Boolean) { highResEnabled = value }
    fun setSessionTime(value: Long) { sessionTime = value }
    fun setGenerationTime(value: Long) { generationTime = value }
    fun setHistory(history: String?) { editHistory = history }
    fun setDraftSaved(value: Boolean) { draftSaved = value }
    fun setDeleteAt(value: Long) { deleteAt = value }
    fun setGenerating(value: Boolean) { isGenerating = value }
    fun setGeneratingCategory(value: String?) { category = value }
    fun setGeneratingTitle(subcategory: String?) { editingSubcategory = subcategory }

    /** The first subcategory the server names becomes the one being generated. */
    fun setSubcategory(subcategory: String?) {
        // Only the first name sticks; startGenerate clears editingSubcategory so a new run can set
        // it again.
        if (editingSubcategory.isNullOrEmpty()) editingSubcategory = subcategory
    }

    fun onActivityStateChanged(isBackground: Boolean, isClickToBg: Boolean) {
        // Back in the foreground with nothing running, the service is no longer needed.
        if (!isBackground && !isGenerating) stopService()
        // Passes on to the base overload together with whether a run is active.
        onActivityStateChanged(isBackground, isClickToBg, isGenerating)
    }

    override fun setImageInfo(imageInfo: ImageInfo) {
        super.setImageInfo(imageInfo)
        // A new picture is uploaded again.
        objectKey = null
    }

    fun canLaunchDirectly(): Boolean {
        // A new launch may start right away unless a chart is being made for a picture.
        val result = !isGenerating || imageInfo == null
        LogUtils2.logDebug(TAG, "canLaunchDirectly:$result")
        return result
    }

    // ===== generation =====

    fun startGenerate() {
        // Order matters: running jobs are cancelled first, then the cache, current chart, edit
        // history and templates are cleared, then the new run's state is set.
        LogUtils2.logInfo(TAG, "startGenerate")
        cancelRunningJobs()
        subcategoryCacheMap.clear()
        currentChartInfo = null
        editingSubcategory = null
        editHistory = null
        // An empty list rather than null, so isTemplateMode reads false until new templates
        // arrive.
        templateLive.value = emptyList()
        themeMode = if (DarkModeUtils.isDarkMode(context)) "dark" else "light"
        setRunningBackground(false)
        pageTypeLive.value = ChartPageType.TYPE_CHART_CONTENT
        // Marks the run as generating, zeroes progress, starts the progress timer and the service.
        // It sets LiveData.value, so startGenerate must be called on the main thread.
        setGenerateState(ChartGenerateType.Single, ChartGeneratingInfo.STATUS_WAITING, generateSource)
        dataTrack.resetTimes()
        // Read before the coroutine starts.
        val uri = imageInfo?.getUploadPicUri()
        taskJob = scope.launch {
            // The style catalogue (themes, templates, previews) is brought up to date first.
            updateChartStyleFromServer()
            // An objectKey from an earlier upload is reused; setImageInfo clears it when a new
            // picture is set.
            if (objectKey == null) {
                if (uri == null) {
                    // -1008 maps to the picture-type message in errorMessageOf.
                    withContext(Dispatchers.Main) { generateFailed(-1008) }
                    return@launch
                }
                uploadStartTime = System.currentTimeMillis()
                dataTrack.startUploadTime = uploadStartTime
                // After uploadFile returns, objectKey is read again. If it is still null the
                // coroutine ends without creating a task, and the upload callbacks are left to
                // report the failure.
                uploadFile(uri, { onUploadSuccess(it) }, { onUploadFailure(it) })
            }
            val key = objectKey ?: return@launch
            createChartGenerateTask(key, themeMode, {
                handleCreateChartResponse(this@ChartGenerateManager, themeMode, it)
            }, { onCreateChartTaskFailure(it) })
        }
    }

    fun pollChartProgress(id: String?, themeMode: String) {
        // A missing task id fails the run with -1001.
        if (id == null) {
            generateFailed(-1001)
            return
        }
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // poll time limit measures real elapsed time.
        pollStartTime = SystemClock.elapsedRealtime()
        networkTimeoutCount = 0
        taskJob = scope.launch { pollChartGenerateProgress(id, false, themeMode) }
    }

    suspend fun pollChartGenerateProgress(id: String, isRegenerateMetadata: Boolean, themeMode: String) {
        // Polling ends here once the run was stopped or failed (isGenerating false).
        if (!isGenerating) return
        runChartProgressQuery(scope, id, isRegenerateMetadata, themeMode)
    }

    /**
     * Sell mode polls every 1000 ms; otherwise the cloud-configured interval is used.
     */
    fun calculatePollDelay(): Long = if (sellMode) 1000L else LoopQueryConfigHelper.getQueryIntervalTime()

    suspend fun handleQueryError(
        id: String, code: Int, message: String?, isRegenerateMetadata: Boolean, themeMode: String
    ) {
        LogUtils2.logError(TAG, "handleQueryError $code $message")
        // A few poll timeouts are tolerated; the poll timer still ends the run at the time limit.
        if (code == -1002 && networkTimeoutCount < 3) {
            networkTimeoutCount++
            kotlinx.coroutines.delay(calculatePollDelay())
            // Each retry polls again from inside this call, so the retries nest.
            pollChartGenerateProgress(id, isRegenerateMetadata, themeMode)
            return
        }
        withContext(Dispatchers.Main) {
            // A finished poll that reports status -1 carries the success code; it is a failed task.
            generateFailed(if (code == 0) ChartGeneratingInfo.STATUS_GENERATE_FAILED else code)
        }
    }

    suspend fun completeGeneration(
        generatingImg: ImageItem?,
        otherImagesToDownload: List<ImageItem>,
        info: ChartGeneratingInfo,
        response: ChartGeneratingResponse,
        themeMode: String,
    ) {
        // Set to 0, the same value stopProgress uses when no poll is timed.
        pollStartTime = 0
        GeneratingImageDownloadTask(this, generatingImg, otherImagesToDownload, info, response, themeMode).run()
    }

    suspend fun downloadGeneratingImages(
        generatingImg: ImageItem?,
        otherImagesToDownload: List<ImageItem>,
        info: ChartGeneratingInfo,
        params: UpdateParams,
        themeMode: String,
    ) {
        this.themeMode = themeMode
        regenerateImage(generatingImg, otherImagesToDownload, info, params)
    }

    /**
     * Downloads the current result image and the other subcategories' images, caches them and shows
     * the current one.
     */
    suspend fun regenerateImage(
        generatingImg: ImageItem?,
        otherImagesToDownload: List<ImageItem>,
        info: ChartGeneratingInfo,
        params: UpdateParams,
    ) {
        // Without an explicit image, the last image whose subcategory matches the task's is used;
        // with neither, the chart is cached without a picture.
        val image = generatingImg ?: info.imageList?.lastOrNull { it.subcategory == info.subcategory }
        if (image != null) {
            // A failed download (null uri) ends the run with -1003 before anything is cached.
            val uri = downloadImage(image.imageUrl)
            if (uri == null) {
                withContext(Dispatchers.Main) { generateFailed(-1003) }
                return
            }
            image.localImageUri = uri.toString()
        }
        dataTrack.downloadPicTime = System.currentTimeMillis()
        // The picture shown names the type; a server answer may carry the task's first type.
        val current = info.copy(subcategory = image?.subcategory ?: info.subcategory, imageList = listOfNotNull(image))
        putCache(current, params.forceUpdate)
        updateChartStyle(params.style, current.subcategory, null, themeMode, current.imageStyleOptions, current.styleOptions)
        currentChartInfo = current
        editingSubcategory = current.subcategory
        // Other subcategories download in parallel. awaitAll waits for all of them and throws if
        // any Deferred failed; null results are dropped below.
        val others = startDownloadJobs(otherImagesToDownload, info).awaitAll()
        others.filterNotNull().forEach { other ->
            if (!subcategoryCacheMap.containsKey(other.subcategory) || params.forceUpdate) {
                putCache(other, params.forceUpdate)
                updateChartStyle(params.style, other.subcategory, null, themeMode, other.imageStyleOptions, other.styleOptions)
            }
        }
        synchronized(generateJob) { generateJob.clear() }
        // Switches to the main thread because onGenerateSuccess sets LiveData.value.
        withContext(Dispatchers.Main) { onGenerateSuccess(current) }
    }

    /**
     * Example: addEntry true on a cache with 2 entries appends a third and sets currentIndex to 2.
     * addEntry false on a non-empty cache calls updateChartInfo and leaves currentIndex as it was.
     */
    private fun putCache(info: ChartGeneratingInfo, addEntry: Boolean) {
        val cache = subcategoryCacheMap.getOrPut(info.subcategory) { SubcategoryCacheInfo() }
        if (addEntry || cache.infoList.isEmpty()) {
            cache.addChartInfo(info)
            cache.currentIndex = cache.infoList.size - 1
        } else {
            cache.updateChartInfo(info)
        }
    }

    /**
     * Main thread only: sets LiveData values directly.
     */
    private fun onGenerateSuccess(info: ChartGeneratingInfo) {
        LogUtils2.logInfo(TAG, "generate success ${info.subcategory}")
        stopProgress()
        isGenerating = false
        retryType = ChartGenerateType.Single
        progress = 100f
        updateChartStatus(status = ChartGeneratingInfo.STATUS_GENERATE_COMPLETE, errorMode = errorDisplayMode())
        updateGenerateState(GenerateState.Success)
        stopService()
        // cacheLive is only updated when the subcategory has a cache entry.
        subcategoryCacheMap[info.subcategory]?.let { cacheLive.value = it }
        h5DataLive.value = buildCurrentH5Data()
        styleEditLive.value = true
        loadingLive.value = true
        pageTypeLive.value = ChartPageType.TYPE_CHART_CONTENT
        updateConvertibleTemplates()
    }

    suspend fun downloadImage(url: String): Uri? {
        // System.nanoTime in the name keeps repeated downloads of the same URL apart; a URL with
        // no last path segment gets "image".
        val dir = File(context.filesDir, "image/chart")
        val file = File(dir, "chart_${System.nanoTime()}_${Uri.parse(url).lastPathSegment ?: "image"}")
        // Both callbacks resume only while the continuation is active, so a cancelled caller or a
        // second callback is ignored. onReset yields null, which callers treat as a failed
        // download.
        return suspendCancellableCoroutine { cont ->
            scope.launch {
                FileDownloader.download(url, file, object : EmptyDownloadListener() {
                    override fun onReset() {
                        if (cont.isActive) cont.resume(null)
                    }

                    override fun onComplete(file: File) {
                        if (cont.isActive) cont.resume(Uri.fromFile(file))
                    }
                })
            }
        }
    }

    /**
     * A convertible chart type that has no result yet gets one from the current data: the page
     * draws the standard charts itself, so no task is needed.
     */
    suspend fun generateChart(info: ChartGeneratingInfo, style: ChartThemeStyle?) {
        // Cached with an empty image list; an existing entry is updated rather than given a new
        // one.
        putCache(info.copy(imageList = emptyList()), false)
        // A copy of the given style is stored, so later edits to the caller's object do not reach
        // the cache; without one, the theme default of the subcategory is used.
        val themeStyle = style?.copy() ?: buildChartStyle(ChartStyleManager.getChartTheme(info.subcategory))
        subcategoryCacheMap[info.subcategory]?.updateStyle(themeStyle)
    }

    fun updateConvertibleTemplates() {
        // Does nothing without a current chart.
        val info = currentChartInfo ?: return
        scope.launch { updateConvertibleTemplates(info) }
    }

    fun switchTemplate(type: ChartType) {
        LogUtils2.logDebug(TAG, "switchTemplate ${type.subcategory}")
        // A cached type is shown at once from its current entry; otherwise the server makes it
        // from the current chart's data.
        val cache = subcategoryCacheMap[type.subcategory]
        val info = cache?.getChartInfo()
        if (info != null) {
            currentChartInfo = info
            editingSubcategory = info.subcategory
            cacheLive.value = cache
            h5DataLive.value = buildCurrentH5Data()
            return
        }
        // A server-suggested type is made by the server.
        val current = currentChartInfo ?: return
        // Set before the result exists, so currentSubcategoryKey already names the target type.
        editingSubcategory = type.subcategory
        // The routine sets the screen state first, so it starts on the main thread.
        taskJob = scope.launch(Dispatchers.Main) {
            regenerateChartRoutine(this, null, false, ChartGenerateType.Single, current.copy(subcategory = type.subcategory))
        }
    }

    /**
     * Makes the current chart again on the server with its data and the style being edited.
     */
    fun regenerateCurrentChart() {
        val info = currentChartInfo ?: return
        val cache = subcategoryCacheMap[info.subcategory]
        val style = getEditingChartStyle()
        taskJob = scope.launch(Dispatchers.Main) {
            // The cache goes in as a copy with its own info list, so the routine sees the entries
            // as they were when the retry started.
            regenerateChartRoutine(this, null, false, ChartGenerateType.Retry(cache?.copy(infoList = cache.infoList.toMutableList())), info, style)
        }
    }

    fun regenerateMetadata(id: String?, isRegenerateMetadata: Boolean) {
        if (id == null) return
        // Reuses the current themeMode and does not reset networkTimeoutCount.
        pollStartTime = SystemClock.elapsedRealtime()
        taskJob = scope.launch { pollChartGenerateProgress(id, isRegenerateMetadata, themeMode) }
    }

    fun skipRender(estimatedTime: Int) {
        estimatedFinishTime = estimatedTime
    }

    fun updateImageList(type: ChartGenerateType, status: Int) {
        retryType = type
        // Posts the new status with the progress values held now.
        updateChartStatus(status = status, errorMode = errorDisplayMode())
    }

    fun resetChartState() {
        stopProgress()
        progress = 0f
        estimatedFinishTime = null
        networkTimeoutCount = 0
    }

    /**
     * Main thread only: sets LiveData.value directly.
     */
    fun setGenerateState(type: ChartGenerateType, status: Int, source: String?) {
        retryType = type
        generateSource = source
        isGenerating = true
        progress = 0f
        chartStatus = status
        errorLive.value = null
        sellModeLive.value = false
        loadingPageLive.value = true
        loadingLive.value = false
        progressLive.value = ChartGeneratingState(status, 0)
        // startProgress cancels any timer still running, so only one timer ticks.
        startProgress()
        updateGenerateState(GenerateState.Generating(0))
        startService()
    }

    fun showChartContentPageDefault() {
        // postValue, so this may be called from any thread.
        pageTypeLive.postValue(ChartPageType.TYPE_CHART_CONTENT)
    }

    fun clearGenerateCache() {
        // Cancels and clears under the lock also used by regenerateImage and
        // awaitAndCleanupDownloadJobs.
        synchronized(generateJob) {
            generateJob.forEach { it.cancel() }
            generateJob.clear()
        }
    }

    fun resetRetryState() {
        retryType = ChartGenerateType.Single
    }

    fun clearRetryCache() {
        clearGenerateCache()
    }

    // ===== progress and errors =====

    private fun startProgress() {
        progressTimer?.cancel()
        progressTimer = ProgressCountDownTimer(this).also { it.start() }
    }

    private fun stopProgress() {
        progressTimer?.cancel()
        progressTimer = null
        // 0 marks that no poll is being timed.
        pollStartTime = 0
    }

    /** Share of the remaining progress added per second, faster when the server expects less time. */
    fun calcProgressStep(weight: Float): Float {
        val estimated = estimatedFinishTime ?: 0
        val step = if (estimated > 0) 1f / (estimated + 1) else 0.05f
        return step * weight
    }

    fun notifyProgress(progress: Int, step: Int, count: Int, text: String) {
        // postValue, so the timer may call this off the main thread.
        progressLive.postValue(ChartGeneratingState(chartStatus, progress, step, count, text))
        updateGenerateState(GenerateState.Generating(progress))
    }

    fun updateChartStatus(status: Int, errorMode: Int) {
        chartStatus = status
        LogUtils2.logDebug(TAG, "updateChartStatus $status $errorMode")
        progressLive.postValue(
            ChartGeneratingState(status, progress.toInt(), progressStep, progressStepCount, progressText ?: "")
        )
    }

    /** 0: the error shows on the page, 1: the page is in the background and the card shows it. */
    fun errorDisplayMode(): Int = if (isRunningBackground()) 1 else 0

    fun notifyGenerateStatus(code: Int) {
        // Only negative codes fail the run; 0 and positive codes are ignored.
        if (code < 0) generateFailed(code)
    }

    fun generateFailed(errorCode: Int, isShowError: Boolean = true) {
        // Never limited, so the error offers retry.
        onError(errorCode, false, 0, isShowError)
    }

    fun showCreateError(errorCode: Int, errorLimit: Int) {
        // Any errorLimit above 0 counts as limited and offers no retry.
        onError(errorCode, errorLimit > 0, errorLimit)
    }

    /**
     * Ends the run with an error. A reached limit offers no retry.
     */
    fun onError(code: Int, isLimited: Boolean, limit: Int, isShowError: Boolean = true) {
        LogUtils2.logError(TAG, "generate failed: $code limited:$isLimited")
        // Off the main thread it re-posts itself to the main scope, because the body sets
        // LiveData.value.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CoroutineScopes.mainScope.launch { onError(code, isLimited, limit, isShowError) }
            return
        }
        stopProgress()
        taskJob?.cancel()
        isGenerating = false
        // The last argument is !isLimited, so retry is offered only when no limit was reached.
        val error = ChartError(code, errorMessageOf(code), limit, !isLimited)
        chartStatus = ChartGeneratingInfo.STATUS_GENERATE_FAILED
        progressLive.value = ChartGeneratingState(chartStatus, progress.toInt())
        errorLive.value = error
        updateGenerateState(GenerateState.Failed(code, error.msgResId, limit))
        stopService()
        // A new error display replaces one still running.
        if (isShowError) {
            errorDisplayJob?.cancel()
            errorDisplayJob = CoroutineScopes.mainScope.launch { showErrorRoutine(error) }
        }
    }

    /**
     * Maps error codes to message resources; any other code, including STATUS_GENERATE_FAILED,
     * gets the generic failure text.
     */
    private fun errorMessageOf(code: Int): Int = when (code) {
        -1004 -> R.string.error_no_network
        -1002 -> R.string.network_error_title
        -1008 -> R.string.error_pic_type
        else -> R.string.chart_generate_fail_other
    }

    fun hideGenerateLoadingPage() {
        loadingPageLive.postValue(false)
    }

    // ===== stop and cancel =====

    /** Stops the running task and asks the server to cancel it. */
    fun stopGenerate() {
        LogUtils2.logInfo(TAG, "stopGenerate")
        // Both values are captured before cancelRunningJobs, which is what decides below whether
        // the server is told to cancel.
        val info = currentChartInfo
        val running = isGenerating
        cancelRunningJobs()
        isGenerating = false
        stopService()
        if (running) {
            chartStatus = ChartGeneratingInfo.STATUS_GENERATE_FAILED
            progressLive.value = ChartGeneratingState(chartStatus, 0)
            updateGenerateState(GenerateState.Normal(false))
            // The page leaves its loading state and offers to run the task again.
            loadingPageLive.value = false
            sellModeLive.value = true
        }
        if (running && info != null) {
            // Runs on the shared ioScope, not this manager's scope, so cancelAllTasks replacing
            // scope does not cancel the server call.
            CoroutineScopes.ioScope.launch { cancelChartTask(this, info) }
        }
    }

    /**
     * Stops the timer, the task, the error display and all download jobs.
     */
    private fun cancelRunningJobs() {
        stopProgress()
        taskJob?.cancel()
        errorDisplayJob?.cancel()
        clearGenerateCache()
    }

    fun cancelAllTasks() {
        LogUtils2.logDebug(TAG, "cancelAllTasks")
        cancelRunningJobs()
        isGenerating = false
        // Set so an export still in progress can see it was cancelled; exportFileToApi clears it
        // again.
        isExportCancelled = true
        scope.cancel()
        // A fresh scope keeps later launches working after the cancel.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        stopService()
    }

    // ===== pages and the shown chart =====

    fun buildCurrentH5Data(): ChartH5Data? {
        // Null while there is no current chart.
        val info = currentChartInfo ?: return null
        return ChartH5Data(
            sessionId = info.id,
            requestId = imageInfoTrackParams?.requestId ?: "",
            category = info.category,
            subcategory = info.subcategory,
            imageUrl = info.imageList?.firstOrNull { it.subcategory == info.subcategory }?.localImageUri,
            metadata = info.metadata,
            adjust = ChartH5Data.ADJUST_DEFAULT,
            styles = getEditingChartStyle(),
        )
    }

    fun refreshH5Data() {
        // postValue, so this may be called from any thread.
        buildCurrentH5Data()?.let { h5DataLive.postValue(it) }
    }

    fun showChartContentPage(isUpdateH5Data: Boolean) {
        pageTypeLive.postValue(ChartPageType.TYPE_CHART_CONTENT)
        if (isUpdateH5Data) refreshH5Data()
    }

    fun showStyleEditPage(isResetEditData: Boolean) {
        // Clearing it only matters when the current chart has no cached style, since
        // getEditingChartStyle prefers the cached one.
        if (isResetEditData) editingChartStyle = null
        pageTypeLive.postValue(ChartPageType.TYPE_STYLE_EDIT)
    }

    fun showDataEditPage(rootHeight: Int, isResetEditData: Boolean) {
        // Kept for getRootHeight.
        this.rootHeight = rootHeight
        if (isResetEditData) {
            editHistory = null
            draftSaved = false
        }
        pageTypeLive.postValue(ChartPageType.TYPE_DATA_EDIT)
    }

    fun setEditingChartStyle(subcategory: String, style: ChartThemeStyle?) {
        // Stored even when null; the cache and the page are only updated for a non-null style.
        editingChartStyle = style
        if (style != null) {
            subcategoryCacheMap[subcategory]?.updateStyle(style)
            if (subcategory == currentChartInfo?.subcategory) refreshH5Data()
        }
    }

    /**
     * Applies an edited style or edited data to the shown chart and returns to it.
     */
    fun updateChart(chartStyle: ChartThemeStyle?, metadata: H5PageContent?) {
        // Without a current chart, nothing changes and the page is not switched.
        val subcategory = currentChartInfo?.subcategory ?: return
        val cache = subcategoryCacheMap[subcategory]
        chartStyle?.let { cache?.updateStyle(it) }
        metadata?.metadata?.let { data ->
            cache?.updateMetadata(data)
            // The current info gets the new metadata as well, since buildCurrentH5Data reads it
            // from there.
            currentChartInfo = currentChartInfo?.copy(metadata = data)
        }
        showChartContentPage(true)
    }

    fun showPreviousChart() = moveInCache(-1)

    fun showNextChart() = moveInCache(1)

    /**
     * Example: with 3 entries and currentIndex 0, showPreviousChart asks for -1 and nothing
     * happens; showNextChart moves to 1 and republishes the chart.
     */
    private fun moveInCache(step: Int) {
        val cache = subcategoryCacheMap[currentChartInfo?.subcategory ?: return] ?: return
        val index = cache.currentIndex + step
        if (index < 0 || index >= cache.infoList.size) return
        cache.currentIndex = index
        currentChartInfo = cache.getChartInfo()
        cacheLive.value = cache
        refreshH5Data()
    }

    fun onChartRenderComplete() {
        dataTrack.renderCompleteTime = System.currentTimeMillis()
        hideGenerateLoadingPage()
    }

    fun onChartRenderFailed() {
        // Passed as an error code, so the generic failure message is shown.
        generateFailed(ChartGeneratingInfo.STATUS_GENERATE_FAILED)
    }

    /**
     * Restores the chart an earlier result left in the picture, without a new task.
     */
    fun updateChartReEditInfo() {
        val info = imageInfo ?: return
        val lastInfo = info.getLastChartData()
        LogUtils2.logInfo(TAG, "updateChartReEditInfo ${lastInfo?.subcategory}")
        if (lastInfo == null) {
            // Without a kept chart, a full generation starts instead.
            startGenerate()
            return
        }
        cancelRunningJobs()
        subcategoryCacheMap.clear()
        currentChartInfo = lastInfo
        editingSubcategory = lastInfo.subcategory
        category = lastInfo.category
        // Added as a new entry in the freshly cleared cache.
        putCache(lastInfo, true)
        val style = info.getLastChartStyle()
        if (style != null) {
            subcategoryCacheMap[lastInfo.subcategory]?.updateStyle(style)
        } else {
            // Without a kept style the theme default of the subcategory is used.
            scope.launch {
                val themeStyle = buildChartStyle(ChartStyleManager.getChartTheme(lastInfo.subcategory))
                subcategoryCacheMap[lastInfo.subcategory]?.updateStyle(themeStyle)
                refreshH5Data()
            }
        }
        // Leaves the same screen state that onGenerateSuccess sets, with progress at 100.
        isGenerating = false
        progress = 100f
        chartStatus = ChartGeneratingInfo.STATUS_GENERATE_COMPLETE
        progressLive.value = ChartGeneratingState(chartStatus, 100)
        updateGenerateState(GenerateState.Success)
        cacheLive.value = subcategoryCacheMap[lastInfo.subcategory]
        h5DataLive.value = buildCurrentH5Data()
        styleEditLive.value = true
        loadingLive.value = true
        pageTypeLive.value = ChartPageType.TYPE_CHART_CONTENT
        updateConvertibleTemplates()
    }

    fun clearEditHistory() {
        editHistory = null
        CoroutineScopes.mainScope.launch { PendingEditHistoryClearTask().run() }
    }

    // ===== styles =====

    fun buildChartStyle(theme: ChartTheme?): ChartThemeStyle = getChartTheme(theme, themeMode)

    fun toChartThemeStyle(theme: ChartTheme?): ChartThemeStyle = buildChartStyle(theme)

    /** The default style of a theme in the given mode ("light" or "dark"). */
    fun getChartTheme(theme: ChartTheme?, mode: String): ChartThemeStyle {
        // Any mode other than "dark" builds the light style.
        val isDark = mode == "dark"
        return ChartThemeStyle(
            layout = null,
            tableLayout = null,
            barChartType = ChartThemeStyle.BAR_CHART_TYPE_GROUP,
            isSketch = false,
            isFillColor = false,
            colorMode = if (isDark) ChartThemeStyle.COLOR_MODE_DARK else ChartThemeStyle.COLOR_MODE_LIGHT,
            isDarkColor = isDark,
            colors = emptyList(),
            lightColors = theme?.lightColors?.firstOrNull(),
            darkColors = theme?.darkColors?.firstOrNull(),
            isTwoDimensional = false,
            isSingleColor = false,
            bgColor = null,
            truncateInfo = null,
            lightThemeOptions = theme?.lightThemeOptions,
            darkThemeOptions = theme?.darkThemeOptions,
            previewColors = null,
        ).apply { updateColorMode() }
    }

    /** The theme palette with these colours, or a new palette of them. */
    fun getImageStyleOptions(colors: List<String>, defaults: List<ThemeColors>?, mode: String): ThemeColors {
        LogUtils2.logDebug(TAG, "getImageStyleOptions $mode ${colors.size}")
        // Matches by list equality, order included. A new palette gets colors.size == 1 as its
        // first argument.
        return defaults?.firstOrNull { it.colors == colors } ?: ThemeColors(colors.size == 1, colors, null)
    }

    // ===== export =====

    fun exportFileToApi(filetype: String, scene: String) {
        // Cleared before each new export, since cancelAllTasks sets it.
        isExportCancelled = false
        // Kept so isLoading reports whether this export is still active.
        exportJob = scope.launch { ExportFileToApiTask(scene, filetype, this@ChartGenerateManager).run(this) }
    }

    fun exportDoneEvent(filetype: String, scene: String, url: String?) {
        // An empty or missing URL reports status 3 right away.
        if (url.isNullOrEmpty()) {
            sendExportStatus(ExportStatus(3, scene, filetype = filetype))
            return
        }
        val name = ExportHelper.buildExportFileName(currentChartInfo?.title, scene == "share")
        val file = ExportHelper.getExportCacheFile(name, filetype)
        val status = ExportStatus(3, scene, filetype = filetype)
        // The status object goes to ExportDownloadCallback together with the scene and file type.
        scope.launch { FileDownloader.download(url, file, ExportDownloadCallback(this@ChartGenerateManager, scene, filetype, status)) }
    }

    /**
     * A finished export file gets the AIGC mark, then goes where its scene says.
     */
    fun handleExportStatus(status: ExportStatus, scene: String) {
        val file = status.tempFile
        // Without a temp file, nothing is marked and the callback runs with true.
        if (file == null) {
            downloadSuccessCallback(scene, status).invoke(true)
            return
        }
        addAigcMark(file, status) { success ->
            LogUtils2.logDebug(TAG, "handleExportStatus mark:$success")
            // A chart picture carries its chart, so that given back to the panel it opens for editing.
            if (status.isImageFile) status.result?.let { writeChartData(it) }
            downloadSuccessCallback(scene, status).invoke(success)
        }
    }

    /** Writes the picture the chart was made from and the chart (data and style) into an exported picture. */
    private fun writeChartData(uri: Uri) {
        val info = currentChartInfo ?: return
        // Falls back to the default style built with no theme.
        val storage = ChartStorageInfo(info, getEditingChartStyle() ?: buildChartStyle(null))
        InsertDataImageCache.writeExportData(
            exportImageUri = uri,
            originImageDataWithoutCrop = UploadFileHelper.uriToJpegBytes(imageInfo?.localOriginUri),
            metaData = ImageMetaData(chartInfo = storage.toJson3(), dataExpirationTimestamp = info.deleteAt?.times(1000), uniqueId = DeviceUtils.getDuId()),
        )
    }

    fun sendExportStatus(status: ExportStatus) {
        // postValue, so this may be called from any thread.
        exportLive.postValue(status)
    }

    /**
     * Inserts into the note app where it takes attachments, else hands the image to the calling
     * app as an "insert" user event; a failed insert falls back to the clipboard.
     */
    fun loadType(status: ExportStatus) {
        // Without a result uri, the handler runs at once with false.
        val uri = status.result ?: return InsertNoteResultHandler(status, this).invoke(false)
        val info = imageInfo
        if (NoteUtils.isSupportNoteInsertAttachment2()) {
            NoteUtils.saveNoteAttachment2(
                AppContextHolder.applicationContext, uri.toString(), info?.editOriginInfo?.extraInfo ?: "",
                isRunningBackground() || info == null || !info.isNote(), info?.editOriginInfo?.sceneName,
                info?.editOriginInfo?.subScene ?: 0, InsertNoteResultHandler(status, this)
            )
        } else {
            BusinessBinderManager.sendUserEvent(
                info?.editOriginInfo?.requestId, info?.editOriginInfo?.sceneName ?: "", "insert",
                Bundle().apply { putString("uri", uri.toString()) }, InsertNoteBundleHandler(status, this)
            )
        }
    }

    fun saveExportData(status: ExportStatus) {
        // A null scene is passed as "".
        handleExportStatus(status, status.scene ?: "")
    }

    /**
     * Collects the page's base64 export chunks (status 0 first, 1 more, 2 last) into one file.
     */
    fun receivedBase64File(data: WebExportData) {
        LogUtils2.logDebugLazy(TAG, ReceivedBase64FileLog(data, data.data))
        // Posting to exportHandler makes the chunks write in arrival order on its looper.
        exportHandler.post {
            runCatching {
                // Status 0, or a chunk arriving with no stream open, closes any earlier stream and
                // starts a new file.
                if (data.status == 0 || base64Export == null) {
                    base64Export?.close()
                    val file = ExportHelper.getExportCacheFile(
                        ExportHelper.buildExportFileName(data.filename, data.scene == "share"), data.filetype ?: "png"
                    )
                    base64ExportFile = file
                    base64Export = FileOutputStream(file)
                }
                // substringAfter(",") drops a data-URL prefix; a string without a comma is decoded
                // whole.
                data.data?.let { base64Export?.write(Base64.decode(it.substringAfter(","), Base64.DEFAULT)) }
                // The last chunk closes the stream and hands the file on as status 4 with a
                // FileProvider uri.
                if (data.status == 2) {
                    base64Export?.close()
                    base64Export = null
                    val file = base64ExportFile ?: return@runCatching
                    val status = ExportStatus(4, data.scene, file, FileProviderUtils.convertFileToUri(file), data.filetype)
                    handleExportStatus(status, data.scene ?: "")
                }
            }.onFailure {
                LogUtils2.logError(TAG, "receivedBase64File ${it.message}")
                val stream = base64Export
                base64Export = null
                if (stream != null) {
                    runCatching { stream.close() }
                    base64ExportFile?.delete()
                }
                sendExportStatus(ExportStatus(3, data.scene, filetype = data.filetype))
            }
        }
    }

    override fun reset() {
        super.reset()
        // A null retryType makes getLoadType report Single again.
        retryType = null
    }
}

/**
 * Subcategory types the page draws from the data itself, read by isDataTemplateSubcategory.
 */
private val DATA_TEMPLATES = setOf(
    ChartSubcategory.NONE_DATA_TABLE.subType,
    ChartSubcategory.DATA_TABLE.subType,
    ChartSubcategory.CHART_BAR.subType,
    ChartSubcategory.CHART_LINE.subType,
    ChartSubcategory.CHART_PIE.subType,
)
