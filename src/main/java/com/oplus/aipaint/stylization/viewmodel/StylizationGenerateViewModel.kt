/*
 * Fronts a shared StylizationGenerateManager and runs image export for the stylization screens.
 * The manager comes from acquire() and is held only weakly, so it is re-acquired whenever the
 * reference has been cleared. Nearly all task state and LiveData are read from that manager, with
 * a fixed fallback whenever no manager is returned. exportImage works on the IO dispatcher: it
 * resolves a provider Uri for the thumbnail, then saves, copies, inserts or shares it, and posts
 * the outcome to exportStatus, sometimes after a delay measured from lastShowTime. onCleared
 * releases the manager unless runInBackground has set keepManagerAlive.
 */
package com.oplus.aipaint.stylization.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.export.ExportStatus
import app.prefs.AppSettings
import app.upload.UploadFileHelper
import com.oplus.aipaint.base.activity.CurrentFragmentViewModel
import com.oplus.aipaint.base.background.GenerateState
import com.oplus.aipaint.base.datatrack.ImageInfoTrackParams
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.network.api.entity.LoadingProgress
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.network.api.entity.StylizationThumbnail
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.base.repository.imagecache.InsertDataImageCache
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.repository.imagecache.entity.ImageMetaData
import com.oplus.aipaint.base.repository.imagecache.entity.toTrackParams
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.base.utils.NoteUtils
import com.oplus.aipaint.base.utils.ShareImageUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.ExportDataUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.SingleLiveEvent
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.entity.ThumbnailShape
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StylizationGenerateViewModel(application: Application) :
    CurrentFragmentViewModel(application) {
    private val app = application

    private var managerRef: WeakReference<StylizationGenerateManager>? = null
    /**
     * Acquires again only when the weak reference is missing or cleared, then returns whatever the
     * reference holds at that moment, so every caller must handle a null manager.
     */
    private fun currentManager(): StylizationGenerateManager? {
        if (managerRef?.get() == null) {
            managerRef = WeakReference(StylizationGenerateManager.acquire())
        }
        return managerRef?.get()
    }
    /**
     * Set to true only by runInBackground; onCleared then skips releasing the manager, and
     * onActivityStateChanged passes it on as the enforce-run flag.
     */
    private var keepManagerAlive = false

    /**
     * Set by cancelExport and read by exportImage once the provider Uri has been resolved; a
     * cancelled export posts no status at all.
     */
    var cancelled = false // 是否取消
    private var suspended = false // 是否暂停
    fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }
    var exitPending = false // 是否正在退出

    var showingLogin = false
    /**
     * Timestamp in milliseconds that postStatusDelayed and the insert branch subtract from the
     * current time to decide whether to wait before reporting.
     */
    var lastShowTime = 0L // 上次显示导出页面时间
    /**
     * A SingleLiveEvent, so each posted ExportStatus is meant to reach observers as one event and
     * not be replayed as current state.
     */
    val exportStatus: MutableLiveData<ExportStatus> = SingleLiveEvent<ExportStatus>()
    var thumbnail: StylizationThumbnail? = null // 缩略图
    private var exportJob: Job? = null // 导出job，用于中途取消

    //=======================以下方法委托给 StylizationGenerateManager =======================
    private val lowPerformance: Boolean = currentManager()?.isLowPerformance() == true
    /**
     * Returns the value cached when the ViewModel was built; later changes in the manager are not
     * seen here.
     */
    fun isLowPerformance() = lowPerformance

    /**
     * Each read goes through currentManager(), so these getters can return a different LiveData
     * after a re-acquire, or null when no manager exists.
     */
    val selectedTaskLive: MutableLiveData<StylizationTask>? get() = currentManager()?.getSelectedTaskLive()
    val taskListLive: MutableLiveData<List<StylizationTask>>? get() = currentManager()?.getTaskListLive()
    val templatesLive: MutableLiveData<List<StylizationTemplateItem>>? get() = currentManager()?.getTemplatesLive()
    val progressLive: MutableLiveData<LoadingProgress>? get() = currentManager()?.getProgressLive()
    val generateStatus: MutableLiveData<TaskGenerateStatus>? get() = currentManager()?.getGenerateStatus()
    val faultEvent: MutableLiveData<Boolean>? get() = currentManager()?.getFaultEvent()
    val errorMessageEvent: MutableLiveData<String>? get() = currentManager()?.getErrorMessageEvent()
    val directLaunchStateLive: MutableLiveData<Int>? get() = currentManager()?.getDirectLaunchStateLive()

    val imageInfo: ImageInfo? get() = currentManager()?.imageInfo
    val selectedTemplate: StylizationTemplateItem? get() = currentManager()?.getSelectedTemplate()
    val selectedTask: StylizationTask? get() = currentManager()?.getSelectedTaskLive()?.value
    val uploadPicUri: Uri? get() = currentManager()?.getUploadPicUri()
    /**
     * Falls back to SHAPE_LANDSCAPE when there is no manager, so callers always get a shape.
     */
    val thumbnailShape: ThumbnailShape get() = currentManager()?.getThumbnailShape() ?: ThumbnailShape.SHAPE_LANDSCAPE
    val progressValue: Int get() = currentManager()?.getProgressValue() ?: 0
    val firstImagePreviewUrl: String? get() = currentManager()?.getFirstImagePreviewUrl()

    fun isTaskGenerating() = currentManager()?.isTaskGenerating() ?: false
    fun updateTaskWhenThumbnailChanged(thumbnail: StylizationThumbnail?) { currentManager()?.updateTaskWhenThumbnailChanged(thumbnail) }
    fun isResultPending() = currentManager()?.isResultPending() ?: false
    fun isErrorPending() = currentManager()?.isErrorPending() ?: false
    /**
     * True only when the fault flag is set and the manager also reports that it can run in the
     * background.
     */
    fun isFaultPending() = (faultEvent?.value == true) && this.canRunInBackground()
    fun hasStylizationInfo() = currentManager()?.hasStylizationInfo() ?: false
    fun isRecentlyStarted() = currentManager()?.isRecentlyStarted() ?: false
    fun isTaskListFull() = currentManager()?.isTaskListFull() ?: false
    /**
     * Defaults to true without a manager, unlike the other flags here, which default to false.
     */
    fun isActive() = currentManager()?.isActive() ?: true
    fun setActive(active: Boolean) { currentManager()?.setActive(active) }
    fun isForceRefresh() = currentManager()?.isForceRefresh() == true
    fun setForceRefresh(force: Boolean) { currentManager()?.setForceRefresh(force) }

    fun isPendingReset() = currentManager()?.isPendingReset() == true
    fun setPendingReset(pending: Boolean) { currentManager()?.setPendingReset(pending) }
    fun isInEditModel() = currentManager()?.isInEditModel() ?: false
    /** The input bar's edit state, as StylizationInputView reads and writes it. */
    var isEditing: Boolean
        get() = isInEditModel()
        set(value) = setInEditModel(value)
    /** Set by the input bar when its generate button starts a run, cleared when it leaves edit mode. */
    var isGenerating = false
    /**
     * Another name for templatesLive, with the same null behaviour.
     */
    val templates: MutableLiveData<List<StylizationTemplateItem>>? get() = templatesLive
    fun setInEditModel(inEditModel: Boolean) { currentManager()?.setInEditModel(inEditModel) }

    /**
     * Returns false without a manager; a missing sceneName is passed on as null and a missing
     * subScene as 0.
     */
    fun isSupportInsert(): Boolean {
        val mgr = currentManager() ?: return false
        val editInfo = this.imageInfo?.editOriginInfo?.sceneName
        val subScene = this.imageInfo?.editOriginInfo?.subScene ?: 0
        return mgr.isSupportInsert(editInfo, subScene)
    }

    /**
     * The flag is set before delegating, so the manager is kept even if the ViewModel is cleared
     * right after this call.
     */
    fun runInBackground(taskId: Int) {
        keepManagerAlive = true
        currentManager()?.runInBackground(taskId)
    }
    fun canRunInBackground() = currentManager()?.canRunInBackground() ?: false
    fun isRunningBackground() = currentManager()?.isRunningBackground() ?: false

    fun setImageInfo(imageInfo: ImageInfo) { currentManager()?.setImageInfo(imageInfo) }
    fun setSelectedTemplate(template: StylizationTemplateItem?) { currentManager()?.setSelectedTemplate(template) }
    fun setErrorPending(pending: Boolean) { currentManager()?.setErrorPending(pending) }
    fun setPendingTaskId(taskId: String?) { currentManager()?.setPendingTaskId(taskId) }
    fun fetchTemplates() { currentManager()?.fetchTemplates() }
    fun dispatchStateChange(state: GenerateState) { currentManager()?.dispatchStateChange(state) }
    fun restartGeneration() { currentManager()?.restartGeneration() }
    fun clearTaskState() { currentManager()?.resetState() }
    fun cancelGenerateTask() { currentManager()?.cancelGenerateTask() }
    fun removeObservers(owner: LifecycleOwner) {
        LogUtils2.logDebug("StylizationGenerateViewModel", "removeObservers")
        currentManager()?.removeObservers(owner)
    }
    fun thumbnailShapeFor(width: Int, height: Int): ThumbnailShape = currentManager()?.resolveThumbnailShape(width, height) ?: ThumbnailShape.SHAPE_LANDSCAPE
    /**
     * Copies into a new list, so the caller gets its own list, and an empty one when there is no
     * manager or no thumbnails.
     */
    fun thumbnailList(): List<StylizationThumbnail> {
        val list = ArrayList<StylizationThumbnail>()
        currentManager()?.getThumbnails()?.let { list.addAll(it) }
        return list
    }
    /**
     * Acts only when the direct-launch state equals DIRECT_LAUNCH_STATE_PASS. For a note image,
     * enforceRun is also true when the manager already runs in the background. For example,
     * keepManagerAlive false and isRunningBackground true gives true for a note, but false for any
     * other image.
     */
    fun onActivityStateChanged(isBackground: Boolean) {
        LogUtils2.logDebug("StylizationGenerateViewModel", "onActivityStateChanged：$isBackground,${directLaunchStateLive?.value}")
        if (directLaunchStateLive?.value == DIRECT_LAUNCH_STATE_PASS) {
            val enforceRun = if (imageInfo?.isNote() == true) {
                keepManagerAlive || isRunningBackground()
            } else {
                keepManagerAlive
            }
            currentManager()?.handleBackgroundChange(isBackground, enforceRun)
        }
    }
    fun showGeneratePage() {
        LogUtils2.logDebug("StylizationGenerateViewModel", "showGeneratePage")
        currentManager()?.setDirectLaunchStateOn()
    }
    fun showTemplatePage() {
        LogUtils2.logDebug("StylizationGenerateViewModel", "showTemplatePage")
        currentManager()?.setDirectLaunchStateOff()
    }
    fun generateImage(prompt: StylizationTaskPrompt) {
        LogUtils2.logDebug("StylizationGenerateViewModel", "generateImage")
        currentManager()?.generateImage(prompt)
    }
    fun generateImageByTaskImage(prompt: StylizationTaskPrompt, thumbnail: StylizationThumbnail?) { currentManager()?.generateImageByTaskImage(prompt, thumbnail) }
    fun parseImageMetaDataInEditModel(imageInfo: ImageInfo) {
        LogUtils2.logDebug("StylizationGenerateViewModel", "parseImageMetaDataInEditModel")
        currentManager()?.parseImageMetaDataInEditModel(imageInfo)
    }
    fun endFluidCard() { currentManager()?.endFluidCard() }

    /**
     * The flag stops an export that has not yet passed its cancel check, and cancelling the job
     * interrupts suspension points such as the delay before posting.
     */
    fun cancelExport() {
        cancelled = true
        exportJob?.cancel()
    }

    /**
     * Computed on first access and then kept; if imageInfo is null at that time, the result stays
     * null even after imageInfo is set later.
     */
    val imageInfoTrackParams: ImageInfoTrackParams? by lazy {
        this.imageInfo?.toTrackParams()
    }

    /**
     * Clears the weak reference after any release, so this ViewModel never reaches the manager
     * again.
     */
    override fun onCleared() {
        super.onCleared()
        LogUtils2.logDebug("StylizationGenerateViewModel", "onCleared")
        if (!keepManagerAlive) {
            StylizationGenerateManager.release()
        }
        managerRef?.clear()
        managerRef = null
    }

    /**
     * 更改任务状态至初始状态
     */
    fun exitEditMode() {
        // Any Throwable from the flag resets or the task walk is logged, not thrown, so a failure
        // part way through can leave some prompts still in edit mode.
        try {
            setForceRefresh(false)
            setPendingReset(false)
            taskListLive?.value?.forEach { task ->
                task.prompt?.exitEditModel()
            }
        } catch (e: Throwable) {
            LogUtils2.logError("StylizationGenerateViewModel", "exitEditMode: error ${e.message}")
        }
    }

    /**
     * First caches the exported Uri, the uncropped origin bytes, the bytes behind originalUri and
     * the metadata, then hands the image to the target app. Both delivery routes handle failure
     * the same way: they copy the image to the clipboard, clear result if that copy fails, set
     * isSuccess to false, and post the status from the callback without any further delay.
     */
    private fun insertImage(
        status: ExportStatus,
        uri: Uri,
        originalUri: Uri?,
        objectKey: String?,
    ) {
        val mgr = currentManager()
        val oiInfo = mgr?.imageInfo
        InsertDataImageCache.writeExportData(
            exportImageUri = uri,
            originImageDataWithoutCrop = UploadFileHelper.uriToJpegBytes(oiInfo?.localOriginUri),
            imageDataWithoutWatermark = UploadFileHelper.uriToJpegBytes(originalUri),
            metaData = this.imageMetaData(objectKey),
        )
        // 目标应用支持插入note时
        if (NoteUtils.isSupportNoteInsertAttachment2()) {
            NoteUtils.saveNoteAttachment2(
                context = AppContextHolder.applicationContext,
                uriPath = uri.toString(),
                extraInfo = oiInfo?.editOriginInfo?.extraInfo ?: "",
                isFluidCardScene = isRunningBackground() || oiInfo == null || !oiInfo.isNote(),
                sceneName = oiInfo?.editOriginInfo?.sceneName,
                subSceneName = oiInfo?.editOriginInfo?.subScene ?: 0,
            ) { isSuccess ->
                LogUtils2.logDebug("StylizationGenerateViewModel", "insertImage: saveNoteAttachment isSuccess = $isSuccess")
                status.isSuccess = isSuccess
                if (!isSuccess) {
                    val isCopied = ShareImageUtils.copyImageToClipboard(uri)
                    if (!isCopied) {
                        status.result = null
                    }
                    status.isSuccess = false
                }
                exportStatus.postValue(status)
            }
        } else {
            // The requestId is read through the imageInfo property, while the scene name comes
            // from the manager captured above; both lead to the same manager's imageInfo.
            val requestId = imageInfo?.editOriginInfo?.requestId
            val sceneName = oiInfo?.editOriginInfo?.sceneName ?: ""
            BusinessBinderManager.sendUserEvent(
                requestId,
                sceneName,
                "insert",
                Bundle().apply {
                    putString("uri", uri.toString())
                },
            ) {
                // Only a code of 0 counts as success; a null bundle or any other code is treated
                // as failure.
                val isSuccess = it?.getInt("code") == 0
                LogUtils2.logDebug("StylizationGenerateViewModel", "insertImage: onUserEvent isSuccess = $isSuccess")
                status.isSuccess = isSuccess
                // 如果失败了，则拷贝到剪贴板
                if (!isSuccess) {
                    val isCopied = ShareImageUtils.copyImageToClipboard(uri)
                    if (!isCopied) {
                        status.result = null
                    }
                    status.isSuccess = false
                }
                exportStatus.postValue(status)
            }
        }
    }

    /**
     * 延迟显示导出结果
     */
    private suspend fun postStatusDelayed(status: ExportStatus) {
        // Posts at once if the export page was shown less than 500 ms ago; otherwise it waits for
        // MAX_EXPORT_LOADING_TIME minus the elapsed time. For example, 800 ms elapsed gives a 1200
        // ms wait, and 2500 ms elapsed gives a negative value, on which delay returns at once.
        val delt = System.currentTimeMillis() - lastShowTime
        if (delt < MIN_EXPORT_LOADING_TIME) {
            exportStatus.postValue(status)
        } else {
            delay(MAX_EXPORT_LOADING_TIME - delt)
            exportStatus.postValue(status)
        }
    }

    /**
     * The job is stored so cancelExport can stop it. Each branch ends with return@launch, so
     * exactly one kind of result is handled per call.
     */
    fun exportImage(thumbnail: StylizationThumbnail?, scene: String) {
        // 导出图片
        exportJob = viewModelScope.launch(Dispatchers.IO) {
            val status = ExportStatus(scene)
            // A missing thumbnail is reported straight away, without the timed delay the other
            // outcomes use.
            if (thumbnail == null) {
                status.isSuccess = false
                exportStatus.postValue(status)
                return@launch
            }

            // 获取导出图片的uri
            val uri = if (AppSettings.isWatermarkOpen()) {
                // With the watermark setting on, the full imageUrl is exported; otherwise the
                // preview URL is used.
                FileProviderUtils.convertToProviderUri(app, thumbnail.imageUrl)
            } else {
                FileProviderUtils.convertToProviderUri(app, thumbnail.imagePreviewUrl)
            }

            // Returns without posting anything, so observers waiting on exportStatus get no event
            // for a cancelled export.
            if (cancelled) {
                LogUtils2.logWarn("StylizationGenerateViewModel", "exportImage: cancel")
                return@launch
            }
            // 如果uri为null, 显示导出失败
            if (uri == null) {
                LogUtils2.logWarn("StylizationGenerateViewModel", "exportImage: uri is null")
                // A missing Uri is reported as a failure through the same delay rule as a finished
                // export.
                status.isSuccess = false
                this@StylizationGenerateViewModel.postStatusDelayed(status)
                return@launch
            }
            // 导出
            if (status.isSave()) {
                // 先拷贝到本地缓存目录
                val name = UUID.randomUUID().toString()
                // A random UUID names the cache file so that repeated exports do not overwrite
                // each other.
                val cacheFile = FileProviderUtils.getExportCacheFile(name, "jpg")
                FileProviderUtils.copyUriToFile(uri, cacheFile)
                // 保存到相册
                status.result = ExportDataUtils.exportFileToPicture(app, cacheFile, cacheFile.name, "image/jpeg")
                // Success depends only on whether the gallery export returned a result.
                status.isSuccess = status.result != null
                this@StylizationGenerateViewModel.postStatusDelayed(status)
                return@launch
            }
            // 复制
            if (status.isCopy()) {
                // Copy reports success only when the clipboard accepted the image.
                val isCopied = ShareImageUtils.copyImageToClipboard(uri)
                status.result = if (isCopied) uri else null
                status.isSuccess = isCopied
                this@StylizationGenerateViewModel.postStatusDelayed(status)
                return@launch
            }
            // 插入
            if (status.isInsert()) {
                // Result is set before insertImage runs, so it is only cleared there when a failed
                // insert also fails to copy to the clipboard.
                status.result = uri
                // The preview Uri is passed on as the image without watermark for the cached
                // export data.
                val prevUri = FileProviderUtils.convertToProviderUri(app, thumbnail.imagePreviewUrl)
                val delt = System.currentTimeMillis() - lastShowTime
                // Uses the same timing rule as postStatusDelayed, but waits before insertImage,
                // whose callback then posts with no delay of its own.
                if (delt < MIN_EXPORT_LOADING_TIME) {
                    insertImage(status, uri, prevUri, thumbnail.objectKey)
                } else {
                    delay(MAX_EXPORT_LOADING_TIME - delt)
                    insertImage(status, uri, prevUri, thumbnail.objectKey)
                }
                return@launch
            }
            // 分享
            if (status.isShare()) {
                // Share always reports success with the Uri; the observer of exportStatus does the
                // sharing with it.
                status.result = uri
                status.isSuccess = true
                this@StylizationGenerateViewModel.postStatusDelayed(status)
                return@launch
            }
            // 其他
            status.isSuccess = false
            // Any scene that is not save, copy, insert or share is reported as a failure.
            this@StylizationGenerateViewModel.postStatusDelayed(status)
        }
    }

    /**
     * Returns null when there is no manager, and insertImage then writes its export data without
     * metadata.
     */
    private fun imageMetaData(objectKey: String?): ImageMetaData? = currentManager()?.buildImageMetaData(objectKey)

    companion object {
        // Elapsed time below this value makes the export result post without waiting.
        private const val MIN_EXPORT_LOADING_TIME = 500L
        // Target time from lastShowTime at which a delayed result is posted.
        private const val MAX_EXPORT_LOADING_TIME = 2000L
        // Direct-launch state value for which onActivityStateChanged passes background changes to
        // the manager.
        private const val DIRECT_LAUNCH_STATE_PASS = 1
    }
}
