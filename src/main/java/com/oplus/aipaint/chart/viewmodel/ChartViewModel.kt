/*
 * Exposes chart generation, editing and export to the UI by forwarding almost every call to the
 * shared ChartGenerateManager singleton and re-publishing its LiveData streams and single-shot
 * events. The view model keeps only a few flags of its own. The most important is
 * isRunningBackground: once startBackgroundTask sets it, updateBackgroundState reports it to the
 * manager and onCleared no longer releases the singleton, so a background run keeps the manager
 * alive after this view model is gone. handleExportStatus is where a finished export is turned
 * into user-visible actions.
 */
package com.oplus.aipaint.chart.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.bridge.ChartError
import app.bridge.ChartGenerateType
import app.bridge.ChartGeneratingState
import app.bridge.ExportStatus
import app.bridge.SubcategoryCacheInfo
import com.oplus.aipaint.base.activity.CurrentFragmentViewModel
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.utils.ShareImageUtils
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.base.datatrack.ImageInfoTrackParams
import com.oplus.aipaint.base.network.api.entity.ChartGeneratingInfo
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.webview.entity.WebExportData
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.chart.entity.ChartH5Data
import com.oplus.aipaint.chart.entity.ChartPageType
import com.oplus.aipaint.chart.entity.H5PageContent
import com.oplus.aipaint.chart.export.ExportHelper
import com.oplus.aipaint.chart.ui.ChartType
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.ExportDataUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.SingleLiveEvent

class ChartViewModel(private val application: Application) : CurrentFragmentViewModel(application) {

    /**
     * Set only by startBackgroundTask and never cleared here, so after one background start it
     * stays true for the rest of this view model's life.
     */
    private var isRunningBackground: Boolean = false

    var isPendingUpdate = false
    /**
     * These streams are read once at construction; generateManager is a getter without a backing
     * field, so it can be used here even though it is declared further down.
     */
    val pageType: LiveData<ChartPageType> = generateManager.getPageTypeLive()

    var isShowingLogin = false

    /**
     * The getter ignores the backing field and re-reads the manager on every access; the private
     * setter keeps outside code from assigning it.
     */
    var trackParams: ImageInfoTrackParams? = ChartGenerateManager.getInstance().imageInfoTrackParams
        get() = ChartGenerateManager.getInstance().imageInfoTrackParams
        private set

    val loadingState: LiveData<Boolean> = generateManager.getStyleEditLive()

    val h5Data: LiveData<ChartH5Data> = generateManager.getH5DataLive()
    val generatingInfo: LiveData<ChartGeneratingState> = generateManager.getProgressLive()
    val exportEnabled: LiveData<Boolean> = generateManager.getLoadingLive()

    val chartEvent: SingleLiveEvent<ChartError> = generateManager.getErrorLive()
    val toastState: LiveData<Boolean> = generateManager.getSellModeLive()
    val refreshEvent: SingleLiveEvent<Unit> = generateManager.getExportDoneEvent()
    val categories: LiveData<List<ChartType>> = generateManager.getTemplateLive()
    val editState: LiveData<SubcategoryCacheInfo> = generateManager.getCacheLive()
    val exportEvent: SingleLiveEvent<ExportStatus> = generateManager.getExportLive()
    val progressVisible: MutableLiveData<Boolean> = generateManager.getLoadingPageLive()

    /**
     * Captured once at construction, so later changes to the manager's sell mode are not reflected
     * here.
     */
    val isAiEnabledState: Boolean = generateManager.isSellMode()

    var isExportStarted = false
        private set
    /**
     * The handler is fetched on first access and then cached for the life of this view model.
     */
    val exportHandler: Handler by lazy { generateManager.getHandler() }

    /**
     * Calls getInstance on every access, so each delegation reaches whatever instance the
     * singleton holds at that moment.
     */
    private val generateManager: ChartGenerateManager get() = ChartGenerateManager.getInstance()

    fun getSelectedIndex(): Int = generateManager.getRootHeight()

    fun appendResult() { generateManager.updateConvertibleTemplates() }

    fun getCurrentSessionId(): String? = generateManager.getEditHistory()

    fun isSubcategoryChecked(subcategory: String): Boolean =
        generateManager.isCachedSubcategory(subcategory)

    fun isGenerating(): Boolean = generateManager.hasCachedHistory()

    fun cancelAll() { generateManager.hideGenerateLoadingPage() }

    fun isGenerationDone(): Boolean = generateManager.isRunningBackground()

    fun isEditable(): Boolean = generateManager.isDataEditChanged()

    fun isImageReady(): Boolean = generateManager.canRunInBackground()

    fun isTemplateMode(): Boolean = generateManager.isTemplateMode()

    fun isWatermarkEnabled(): Boolean = generateManager.isLoading()

    fun isSmartEditEnabled(): Boolean = generateManager.isChartEditOrSkip()

    fun isHighResEnabled(): Boolean = generateManager.isHistoryLoaded()

    fun isSubcategoryLocked(subcategory: String): Boolean =
        generateManager.isNotTemplateSubcategory(subcategory)

    fun isSceneSupported(): Boolean {
        // sceneName is null when there is no image info or no edit origin; subScene falls back to
        // 0 in the same cases.
        val sceneName = generateManager.imageInfo?.editOriginInfo?.sceneName
        val subScene = generateManager.imageInfo?.editOriginInfo?.subScene ?: 0
        return generateManager.isSupportInsert(sceneName, subScene)
    }

    fun isSubcategoryAvailable(subcategory: String): Boolean =
        generateManager.isDataTemplateSubcategory(subcategory)

    fun getGenerateType(): ChartGenerateType = generateManager.getLoadType()

    /**
     * The enabled flag comes from this view model's own background flag, widened for note images
     * by the manager's background-running state. For example, a note image with no
     * startBackgroundTask call but the manager running in the background gives true, while a
     * non-note image in the same situation gives false, as does a missing image info.
     */
    fun updateBackgroundState(isBackground: Boolean) {
        val isEnabled = getImageInfo()?.let {
            if (it.isNote()) {
                isRunningBackground || isGenerationDone()
            } else {
                isRunningBackground
            }
        } ?: isRunningBackground
        generateManager.onActivityStateChanged(isBackground, isEnabled)
    }

    fun resetEditor() { generateManager.onChartRenderComplete() }

    fun restartGeneration() { generateManager.onChartRenderFailed() }

    fun saveDraft() { generateManager.refreshH5Data() }

    fun exportWeb(data: WebExportData) { generateManager.receivedBase64File(data) }

    fun clearGeneratedImage() { generateManager.cancelAllTasks() }

    fun retryGeneration() { generateManager.updateChartReEditInfo() }

    fun pauseGeneration() { generateManager.clearEditHistory() }

    fun finishEditing() { generateManager.regenerateCurrentChart() }

    fun release() { generateManager.endFluidCard() }

    fun startBackgroundTask(taskId: Int) {
        // The flag is set before delegating and stays set, which tells onCleared to leave the
        // shared manager alive.
        isRunningBackground = true
        generateManager.runInBackground(taskId)
    }

    fun startExport() {
        // Marks that an export began; outside code can read the flag but cannot reset it because
        // the setter is private.
        isExportStarted = true
        generateManager.clearRunningState()
    }

    fun saveExportStatus(export: ExportStatus) {
        generateManager.saveExportData(export)
    }

    fun exportFile(filetype: String, scene: String) {
        generateManager.exportFileToApi(filetype, scene)
    }

    /**
     * A finished export reaches the user: the share sheet, a copy in the device's pictures or
     * documents, or a toast.
     */
    fun handleExportStatus(status: ExportStatus) {
        // The application context is used, so the share chooser needs FLAG_ACTIVITY_NEW_TASK to be
        // started outside an activity.
        val context = AppContextHolder.applicationContext
        val uri = status.result
        val mimeType = ExportHelper.getMimeType(status.filetype)
        // Branch order matters: status 5 is handled first, then any status other than 4 or a
        // missing uri is a failure. That means the share, copy, insert and save branches only run
        // with status 4 and a non-null uri. For example, status 4 with no share, copy or insert
        // flag and isImageFile true is saved into pictures.
        when {
            status.status == 5 -> ToastUtils.showToast(BaseR.string.toast_insert_fail_copy)
            status.status != 4 || uri == null -> ToastUtils.showToast(BaseR.string.toast_share_fail)
            status.isShare ->
                context.startActivity(ShareImageUtils.shareChooser(context, uri, mimeType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            status.isCopy -> ToastUtils.showToast(BaseR.string.copy_success)
            status.isInsert -> Unit
            else -> {
                // Without a temp file the name comes from buildExportFileName(null).
                val name = status.tempFile?.name ?: ExportHelper.buildExportFileName(null)
                val saved = if (status.isImageFile) ExportDataUtils.exportUriToPicture(context, uri, name, mimeType)
                else ExportDataUtils.exportUriToDocument(context, uri, name, mimeType)
                // The export utility returning null is treated as a failed save.
                ToastUtils.showToast(if (saved != null) BaseR.string.save_success_content else BaseR.string.save_fail_tip)
            }
        }
    }

    fun applySubcategoryStyle(subcategory: String, chartStyle: ChartThemeStyle?) {
        generateManager.setEditingChartStyle(subcategory, chartStyle)
    }

    fun setWatermarkVisible(value: Boolean) { generateManager.setWatermarkVisible(value) }

    fun setHighResEnabled(value: Boolean) { generateManager.setHighResEnabled(value) }

    fun setSessionTime(value: Long) { generateManager.setSessionTime(value) }

    fun getImageInfo(): ImageInfo? { return generateManager.imageInfo }

    /** The property form ChartActivity reads. */
    val imageInfo: ImageInfo?
        @JvmName("imageInfoValue") get() = getImageInfo()

    /** The name ChartActivity uses for setCurrentFragmentId. */
    fun selectFragment(fragmentId: String?) = setCurrentFragmentId(fragmentId)

    fun applyImageInfo(imageInfo: ImageInfo) { generateManager.setImageInfo(imageInfo) }

    fun resetGeneration() { generateManager.stopGenerate() }

    /**
     * The singleton is released only if this view model never started a background task; otherwise
     * the manager outlives it and keeps working.
     */
    override fun onCleared() {
        super.onCleared()
        LogUtils2.logDebug(TAG, "onCleared isRunningBackground:$isRunningBackground")
        if (!isRunningBackground) {
            ChartGenerateManager.releaseInstance()
        }
    }

    fun selectCategory(category: ChartType) { generateManager.switchTemplate(category) }

    fun setGenerationTime(value: Long) { generateManager.setGenerationTime(value) }

    fun getCurrentGeneratingInfo(): ChartGeneratingInfo? = generateManager.getCurrentChartInfo()

    fun setHistory(history: String?) { generateManager.setHistory(history) }

    /**
     * Passing no info lets the manager describe its current subcategory.
     */
    fun describeGeneratingInfo(info: ChartGeneratingInfo? = null): String =
        generateManager.getCurrentDetailSubcategory(info)

    fun setDraftSaved(value: Boolean) { generateManager.setDraftSaved(value) }

    /**
     * Defaults to false, so the plain resetEditData() alias shows the chart page without updating
     * the H5 data, while resetPreview passes true.
     */
    fun refreshH5Data(isUpdateH5Data: Boolean = false) {
        generateManager.showChartContentPage(isUpdateH5Data)
    }

    fun getCurrentSceneId(): String? = generateManager.getCurrentSubcategory()

    fun getLatestH5Data(): ChartH5Data? { return generateManager.buildCurrentH5Data() }

    fun updateLayout(rootHeight: Int, isResetEditData: Boolean) {
        generateManager.showDataEditPage(rootHeight, isResetEditData)
    }

    fun applyStyle(chartStyle: ChartThemeStyle? = null, metadata: H5PageContent? = null) {
        generateManager.updateChart(chartStyle, metadata)
    }

    fun prepareGeneration() { generateManager.showPreviousChart() }

    fun clearEditData() { generateManager.showNextChart() }

    /**
     * This Boolean overload opens the style edit page, whereas the no-argument resetEditData
     * returns to the chart content page.
     */
    fun resetEditData(isResetEditData: Boolean) { generateManager.showStyleEditPage(isResetEditData) }

    fun getCurrentStyle(): ChartThemeStyle? = generateManager.getEditingChartStyle()

    // The names the style panel uses.
    fun resetPreview() = refreshH5Data(true)

    /**
     * A null current subcategory becomes an empty string, so callers always get a non-null value.
     */
    fun buildTrackParams(): String = getCurrentSceneId() ?: ""

    fun shouldShowFor(fragmentId: String): Boolean = isCurrentFragment(fragmentId)

    fun refreshStyle(chartStyle: ChartThemeStyle?) = applyStyle(chartStyle)

    fun getCurrentStyleData(): ChartThemeStyle? = getCurrentStyle()

    // The names the data-edit panel uses: its exit returns to the chart page.
    fun resetEditData() = refreshH5Data()

    fun getEditSource(): String = buildTrackParams()

    fun cancelEditing() { generateManager.startGenerate() }

    companion object {
        private const val TAG = "ChartViewModel"
    }
}
