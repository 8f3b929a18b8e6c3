/*
 * Hosts the stylization flow, switching one container between a template fragment and a generate
 * fragment. On a fresh launch, onCreate reads the intent extras and asks
 * StylizationGenerateViewModel for the first page. The view model then emits page numbers through
 * directLaunchStateLive, and initObservers turns them into showPage calls. A switch that arrives
 * after fragment state is saved waits in pendingPage until onStart, and delayed switches run under
 * delayedPageJob, which onDestroy cancels.
 */
package com.oplus.aipaint.stylization

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.lifecycle.Observer
import com.oplus.aipaint.base.activity.BasePanelFragment
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.activity.PanelActivityControl
import com.oplus.aipaint.base.background.GenerateState
import com.oplus.aipaint.base.datatrack.StylerTrackReporter
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.viewmodel.StylizationGenerateViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@PanelActivityControl
class StylizationActivity : BasePrivateActivity<StylizationGenerateViewModel>() {

    private var currentFragment: BasePanelFragment<BaseViewModel>? = null

    override fun getLayoutResId(): Int
        = R.layout.activity_stylization

    override fun getViewModelClass(): Class<StylizationGenerateViewModel>
        = StylizationGenerateViewModel::class.java

    private var isReady = true
    private var changingConfigurations = false
    /**
     * Parent of every delayed page-switch coroutine, so cancelling it drops switches still waiting
     * out their delay.
     */
    private val delayedPageJob = Job()
    private var pendingPage: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity whose view model has lost its image info has nothing to rebuild its
        // pages from, so it closes itself and its task.
        if (savedInstanceState != null && viewModel.imageInfo == null) {
            LogUtils.logDebug(TAG, "onCreate clearAllFragment and quit")
            finishIfAlive()
            finishAndRemoveTask()
            return
        }
        overridePendingTransition(0, 0)
        // Tablets and folded devices follow the sensor; other devices keep an orientation that
        // ignores it.
        requestedOrientation = if (ScreenUtils.isTablet() || ScreenUtils.isFolded()) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }
        // Only a fresh launch picks the first page; after recreation the fragment manager restores
        // its own fragments.
        if (savedInstanceState == null) {
            var isEditModel = false
            var showGeneratePage = false
            var isFromFluidCard = false
            var isGenerateFailure = false
            intent.extras?.let { extras ->
                //是否立即展示生图页
                showGeneratePage = extras.getBoolean("showGeneratePage", false)
                isFromFluidCard = extras.getBoolean("isFromFluidCard", false)
                isGenerateFailure = extras.getBoolean("isGenerateFailure", false)
                // Fluid-card launches keep the view model's current info. Other launches adopt the
                // bundle's info only when it has an edit origin and no task is generating, and
                // only then is edit mode read.
                if (!isFromFluidCard) {
                    val info = ImageInfo().parseIntentBundle(extras)
                    if (info.editOriginInfo != null && !viewModel.isTaskGenerating()) {
                        viewModel.setImageInfo(info)
                        isEditModel = extras.getBoolean("isEditModel", false)
                    }
                }
            }

            // For example, a fluid-card failure with background running allowed goes to templates,
            // the same failure without it shows the fault toast and then the generate page, and a
            // plain fluid-card return always opens the generate page.
            if (isFromFluidCard){
                LogUtils.logDebug(TAG, "onCreate:isGenerateFailure:$isGenerateFailure")
                if (isGenerateFailure){
                    if (viewModel.canRunInBackground()) {
                        viewModel.showTemplatePage()
                    }else{
                        showGenerateFaultTips()
                        viewModel.showGeneratePage()
                    }
                }else{
                    showGenerateFaultTips()
                    viewModel.showGeneratePage()
                }
            }else if (isEditModel || showGeneratePage) {
                LogUtils.logDebug(TAG, "onCreate:isEditModel:$isEditModel,$showGeneratePage")
                showGenerateFaultTips()
                initFromIntent()
                viewModel.showGeneratePage()
                viewModel.fetchTemplates()
            } else {
                viewModel.faultEvent?.value = false
                viewModel.showTemplatePage()
                viewModel.fetchTemplates()
            }
        }
        // Runs for fresh and recreated instances alike, so page changes emitted later still reach
        // showPage.
        initObservers()
    }

    /**
     * With stylization info already held, flags a reset and re-parses the intent's metadata in
     * edit mode; otherwise dispatches Success unless a task is generating.
     */
    private fun initFromIntent() {
        intent.extras?.let { extras ->
            if (viewModel.hasStylizationInfo()) {
                val info = ImageInfo().parseIntentBundle(extras)
                viewModel.setPendingReset(true)
                viewModel.parseImageMetaDataInEditModel(info)
            } else {
                if (!viewModel.isTaskGenerating()) {
                    viewModel.dispatchStateChange(GenerateState.Success)
                }
            }
        }
    }

    private fun initObservers() {
        // Page numbers: 0 is the template page, and any other value is the generate page.
        viewModel.directLaunchStateLive?.observe(this, Observer { pageChange ->
            if(pageChange == null) {
                return@Observer
            }
            // In split screen, zoom window or landscape the page switch is delayed briefly
            if (isReady && (ScreenUtils.isInSplitScreenMode2() || ScreenUtils.isZoomWindow() || ScreenUtils.isLandscape())) {
                // After 100 ms the switch is applied only if fragment state is not yet saved,
                // because committing a transaction after that throws; otherwise onStart applies
                // it.
                CoroutineScopes.instance.getMainScope().launch(delayedPageJob) {
                    delay(100)
                    if (supportFragmentManager.isStateSaved) {
                        pendingPage = pageChange
                    } else {
                        showPage(pageChange)
                    }
                }
            } else {
                showPage(pageChange)
            }
        })
        viewModel.errorMessageEvent?.observe(this, Observer {
            ToastUtils.showText(it!!)
        })
    }

    /**
     * The toast fires only while an error is pending and the status is FAULT, and clearing the
     * flag means it shows once. Without background running, the status is turned back to SUCCESS.
     */
    private fun showGenerateFaultTips() {
        LogUtils.logDebug(
            TAG,
            "showErrorTipsWhenGenerateFault:${viewModel.isErrorPending()},${viewModel.generateStatus?.value}"
        )
        if (viewModel.isErrorPending()) {
            if (viewModel.generateStatus?.value == TaskGenerateStatus.FAULT) {
                viewModel.setErrorPending(false)
                ToastUtils.showToast(com.oplus.aipaint.base.R.string.generating_fail_return)
                if (!viewModel.canRunInBackground()) {
                    viewModel.generateStatus?.value = TaskGenerateStatus.SUCCESS
                }
            }
        }
    }

    private fun showPage(pageName: Int) {
        // Blanks the track ids so the panel report below carries no task or request id from the
        // previous page.
        viewModel.imageInfoTrackParams?.let {
            it.taskId = ""
            it.requestId = ""
        }
        // Looks up fragments by the same tags used when adding them, so an existing instance is
        // reused instead of stacked.
        var templateFragment =
            supportFragmentManager.findFragmentByTag("StylizationTemplateFragment") as? StylizationTemplateFragment
        var generateFragment =
            supportFragmentManager.findFragmentByTag("StylizationGenerateFragment") as? StylizationGenerateFragment
        val transaction = supportFragmentManager.beginTransaction()
        if (pageName == 0) {
            LogUtils.logDebug(
                TAG,
                "showPage templateFragment:${templateFragment == null}"
            )
            viewModel.setCurrentFragmentId("StylizationTemplateFragment")
            // Leaving the generate page removes its fragment and flags a reset, so the next
            // generate page is a new instance.
            if (generateFragment != null) {
                viewModel.setPendingReset(true)
                transaction.remove(generateFragment)
            }
            if (templateFragment == null) {
                templateFragment = StylizationTemplateFragment()
                templateFragment.arguments = viewModel.imageInfo?.toPageData() ?: intent.extras
                transaction.add(
                    R.id.stylizationMainContainer,
                    templateFragment,
                    "StylizationTemplateFragment"
                )
            }
            currentFragment = templateFragment
            transaction.show(templateFragment).commit()
            StylerTrackReporter.reportStylerPanel(
                viewModel.imageInfoTrackParams,
                "styler_choose_panel"
            )
            FileProviderUtils.clearAllCache()
        } else {
            LogUtils.logDebug(
                TAG,
                "showPage generateFragment:${generateFragment == null}"
            )
            viewModel.setCurrentFragmentId("StylizationGenerateFragment")
            // The template fragment is only hidden, so it keeps its state for a return to
            // templates.
            if (templateFragment != null) {
                transaction.hide(templateFragment)
            }
            if (generateFragment == null) {
                generateFragment = StylizationGenerateFragment()
                generateFragment.arguments = viewModel.imageInfo?.toPageData() ?: intent.extras
                transaction.add(
                    R.id.stylizationMainContainer,
                    generateFragment,
                    "StylizationGenerateFragment"
                )
            }
            currentFragment = generateFragment
            transaction.show(generateFragment).commit()
            StylerTrackReporter.reportStylerPanel(
                viewModel.imageInfoTrackParams,
                "styler_panel"
            )
        }
    }

    override fun onStart() {
        super.onStart()
        LogUtils.logDebug(TAG, "onStart")
        pendingPage?.let {
            pendingPage = null
            showPage(it)
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtils.logDebug(TAG, "onStop")
    }

    override fun onPause() {
        super.onPause()
        LogUtils.logDebug(TAG, "onPause")
        changingConfigurations = isChangingConfigurations
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logDebug(TAG, "onDestroy")
        // Stops any page switch still in its delay from running against the destroyed activity.
        delayedPageJob.cancel()
    }

    companion object {
        private const val TAG = "StylizationActivity"
    }
}
