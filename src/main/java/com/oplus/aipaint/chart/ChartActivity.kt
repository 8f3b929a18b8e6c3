/*
 * Hosts three chart pages (chart content, style edit and data edit) as tagged fragments in one
 * container and switches between them whenever the view model's pageType emits. onCreate may load
 * image info from the launch intent. It finishes the task if it was recreated without image info.
 * It then subscribes to the view model and picks a start action by launch source and saved state.
 * panelControl tracks whichever fragment showFragment displayed last, so refresh events and onStop
 * can close that fragment's panels. onPause records whether a configuration change is under way,
 * and onStop reads it to decide whether to start background work and mark the view model as
 * backgrounded.
 */
package com.oplus.aipaint.chart

import android.app.ComponentCaller
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.PanelActivityControl
import com.oplus.aipaint.base.activity.PanelController
import com.oplus.aipaint.base.aiunit.DownloadAiManager
import com.oplus.aipaint.base.fluid.FluidCardManager
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.chart.entity.ChartPageType
import com.oplus.aipaint.chart.viewmodel.ChartViewModel
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.ScreenUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@PanelActivityControl
class ChartActivity : BasePrivateActivity<ChartViewModel>() {

    /**
     * Written in onPause and read in onStop, because that is where isChangingConfigurations is
     * checked.
     */
    private var isConfigurationChanging = false
    /**
     * The fragment showFragment displayed last; it is null until the first page is shown.
     */
    private var panelControl: PanelController? = null
    /**
     * True only until the first pageType emission, which the observer handles and then clears this
     * flag.
     */
    private var isPageSwitchAllowed = true

    /**
     * Set in onCreate when the activity is relaunched from a mutual-exclusion panel or fluid card
     * while the data edit page is current; it forces the next emission onto the delayed path.
     */
    private var isDataEditPending = false

    override fun onNewIntent(intent: Intent, caller: ComponentCaller) {
        super.onNewIntent(intent, caller)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils2.logDebug(TAG, "onNewIntent:$this")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_chart
    }

    override fun getViewModelClass(): Class<ChartViewModel> {
        return ChartViewModel::class.java
    }

    private fun observeViewModel() {
        viewModel.apply {
            pageType.observe(this@ChartActivity) { pageType ->
                LogUtils2.logDebug(TAG, "showingPage: $pageType")
                // The page is shown at once unless a data edit is pending, or this is the first
                // emission on a large screen. For example, a first emission in landscape gives
                // !true || !true = false, so the switch runs after 100 ms. Every later emission
                // shows at once because isPageSwitchAllowed is then false.
                if (!isDataEditPending && (!isPageSwitchAllowed || !isLargeScreenMode)) {
                    showFragment(pageType)
                } else {
                    isDataEditPending = false
                    CoroutineScopes.mainScope.launch {
                        delay(100)
                        showFragment(pageType)
                    }
                }
                isPageSwitchAllowed = false
            }

            refreshEvent.observe(this@ChartActivity) {
                panelControl?.dismissPanelDialog()
            }
        }
    }

    /**
     * Recomputed on each read: true in split screen, in a zoom window or in landscape.
     */
    private val isLargeScreenMode: Boolean
        get() = ScreenUtils.isInSplitScreenMode2() || ScreenUtils.isZoomWindow() || ScreenUtils.isLandscape()

    private fun showFragment(pageType: ChartPageType) {
        val fragmentManager = supportFragmentManager
        // Fragments are looked up by tag, so instances the fragment manager already holds are
        // reused rather than added twice.
        var chartFragment = fragmentManager.findFragmentByTag("ChartFragment") as? ChartFragment
        var styleFragment = fragmentManager.findFragmentByTag("ChartStyleEditFragment") as? ChartStyleEditFragment
        var dataEditFragment = fragmentManager.findFragmentByTag("ChartDataEditFragmentNew") as? ChartDataEditFragmentNew
        LogUtils2.logInfo(TAG, "showFragment page: $pageType")
        // No animations by default; only the data edit branch overrides this with bottom slide
        // animations.
        val transaction = fragmentManager.beginTransaction().setCustomAnimations(0, 0, 0, 0)
        when (pageType) {
            ChartPageType.TYPE_CHART_CONTENT -> {
                viewModel.selectFragment("ChartFragment")
                // Going back to the chart content removes the style and data edit fragments, so
                // their state is not kept, while the chart fragment is only ever hidden.
                styleFragment?. let { transaction.remove(it) }
                dataEditFragment?.let { transaction.remove(it) }
                if (chartFragment == null) {
                    chartFragment = ChartFragment()
                    transaction.add(R.id.stylizationMainContainer, chartFragment, "ChartFragment")
                } else {
                    // A reused chart fragment has been hidden behind another page, so its WebView
                    // is set up again and its height reset.
                    chartFragment.initializeWebView()
                    chartFragment.resetWebViewHeight()
                }
                val imageInfo = viewModel.imageInfo
                // Arguments come from the view model's image info and are null when there is none.
                chartFragment.arguments = imageInfo?.toPageData()
                panelControl = chartFragment
                transaction.show(chartFragment).commit()
            }

            ChartPageType.TYPE_STYLE_EDIT -> {
                viewModel.selectFragment("ChartStyleEditFragment")
                // The chart fragment is hidden, not removed, so it survives a return to the
                // content page.
                chartFragment?.let { transaction.hide(it) }
                if (styleFragment == null) {
                    styleFragment = ChartStyleEditFragment()
                    transaction.add(R.id.stylizationMainContainer, styleFragment, "ChartStyleEditFragment")
                }
                val imageInfo = viewModel.imageInfo
                styleFragment.arguments = imageInfo?.toPageData()
                panelControl = styleFragment
                transaction.show(styleFragment).commit()
            }

            ChartPageType.TYPE_DATA_EDIT -> {
                viewModel.selectFragment("ChartDataEditFragmentNew")
                chartFragment?.let { transaction.hide(it) }
                val style = R.anim.anim_slide_in_bottom
                val style1 = R.anim.anim_slide_out_bottom
                transaction.setCustomAnimations(style, style1, style, style1)
                if (dataEditFragment == null) {
                    dataEditFragment = ChartDataEditFragmentNew()
                    transaction.add(R.id.stylizationMainContainer, dataEditFragment, "ChartDataEditFragmentNew")
                }
                val imageInfo = viewModel.imageInfo
                dataEditFragment.arguments = imageInfo?.toPageData()
                panelControl = dataEditFragment
                transaction.show(dataEditFragment).commit()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils2.logDebug(TAG, "onConfigurationChanged")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logDebug(TAG, "onCreate:$this")
        // The activity was restored from saved state but the view model has no image info to show,
        // so it finishes, removes its task and skips the rest of setup.
        if (savedInstanceState != null && viewModel.imageInfo == null) {
            LogUtils2.logDebug(TAG, "onCreate clearAllFragment and quit")
            finishIfAlive()
            finishAndRemoveTask()
            return
        }
        overridePendingTransition(0, 0)
        val isStartByHome = intent.getBooleanExtra("extra_is_start_by_home", false)
        val isFromFluidCard = intent.getBooleanExtra("isFromFluidCard", false)
        val isFromMutualExclusionPanel = intent.getBooleanExtra("from_mutual_exclusion", false)
        // Only a launch from home reads image info from the "extra_data" bundle; other launches
        // rely on what the view model already holds.
        if (isStartByHome) {
            val extra = intent.getBundleExtra("extra_data")
            if (extra != null) {
                viewModel.applyImageInfo(ImageInfo().parseIntentBundle(extra))
            }
        }
        val imageInfo = viewModel.imageInfo
        LogUtils2.logDebug(TAG, "onCreate isChartEditMode: ${imageInfo?.isChartEditMode()}")
        LogUtils2.logDebug(TAG, "onCreate isFromFluidCard: $isFromFluidCard")
        LogUtils2.logDebug(TAG, "onCreate isStartByHome: $isStartByHome")
        observeViewModel()
        // On a fresh launch from a mutual-exclusion panel or fluid card, the current page is kept.
        // Other fresh launches either retry generation or cancel editing, depending on
        // isSmartEditEnabled. A recreation with saved state saves a draft instead.
        if (savedInstanceState == null) {
            if (isFromMutualExclusionPanel || isFromFluidCard) {
                LogUtils2.logDebug(TAG, "onCreate isFromMutualExclusion or isFromFluidCard")
                isDataEditPending = viewModel.pageType.value === ChartPageType.TYPE_DATA_EDIT
            } else {
                if (viewModel.isSmartEditEnabled()) {
                    LogUtils2.logDebug(TAG, "onCreate recoveryData")
                    viewModel.retryGeneration()
                } else {
                    LogUtils2.logDebug(TAG, "onCreate startGenerate")
                    viewModel.cancelEditing()
                }
            }
        } else {
            LogUtils2.logDebug(TAG, "onCreate rebuild")
            viewModel.saveDraft()
        }
        if (FlavorUtils.isFeatureEnabled()) {
            DownloadAiManager().preCheckPluginUpdate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logDebug(TAG, "onDestroy:$this")
    }

    override fun onPause() {
        super.onPause()
        LogUtils2.logDebug(TAG, "onPause:$this")
        // Captured here because onStop needs to know whether this stop is part of a configuration
        // change.
        isConfigurationChanging = isChangingConfigurations
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils2.logDebug(TAG, "onRestart:$this")
    }

    override fun onResume() {
        super.onResume()
        LogUtils2.logDebug(TAG, "onResume:$this")
        viewModel.isShowingLogin = false
        // Each resume reports the current task id to FluidCardManager.
        FluidCardManager.setTaskId(taskId)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        LogUtils2.logDebug(TAG, "onSaveInstanceState")
    }

    override fun onStart() {
        super.onStart()
        LogUtils2.logDebug(TAG, "onStart:$this")
        // Marks the view model as in the foreground; onStop sets it back to background only when
        // its conditions hold.
        viewModel.updateBackgroundState(false)
    }

    override fun onStop() {
        super.onStop()
        LogUtils2.logDebug(TAG, "onStop:$this")
        LogUtils2.logDebug(TAG, "onStop isConfigurationChanging: $isConfigurationChanging isFinishing: $isFinishing")
        // Background handling is skipped during a configuration change, a pending update, or when
        // the watermark is enabled. If export has not started, a background task is started for
        // this task id and every open panel of the current fragment is closed.
        if (!isConfigurationChanging && !viewModel.isPendingUpdate && !viewModel.isWatermarkEnabled()) {
            if (!viewModel.isExportStarted) {
                viewModel.startBackgroundTask(taskId)
                panelControl?.finishAllPanel()
            }
            viewModel.updateBackgroundState(true)
        }
    }

    companion object {
        private const val TAG = "ChartActivity"
    }
}
