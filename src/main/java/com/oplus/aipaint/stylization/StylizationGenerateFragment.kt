/*
 * Drives the stylization result panel from the activity-scoped StylizationGenerateViewModel: its
 * LiveData feeds the thumbnail strip, the large preview, the input view, the progress text and the
 * loading state, while taps go back to it as regenerate, cancel and export requests. The strip and
 * the preview keep the same thumbnail selected by passing each change to each other and to the
 * view model. Export results come back through exportStatus and end in a share chooser or a toast,
 * and onStart/onStop tell the view model whether the page is in the foreground so a running task
 * can move to the background.
 */
package com.oplus.aipaint.stylization

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.export.ExportStatus
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.activity.BaseActivity
import com.oplus.aipaint.base.activity.BasePanelFragment
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.preview.ImagePreviewActivity
import com.oplus.aipaint.base.preview.PreviewData
import com.oplus.aipaint.base.utils.ShareImageUtils
import com.oplus.aipaint.base.view.ImagePreviewView
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.stylization.adapter.ThumbnailAdapter
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.view.StylizationInputView
import com.oplus.aipaint.stylization.viewmodel.StylizationGenerateViewModel
import kotlinx.coroutines.launch
import com.oplus.aipaint.base.R as BaseR

/**
 * 风格化生成页：结果预览、缩略图、重新生成与导出
 */
class StylizationGenerateFragment : BasePanelFragment<BaseViewModel>() {

    companion object {
        private const val TAG = "StylizationGenerateFragment"
    }

    /**
     * Shared with the host activity through activityViewModels, so other fragments of that
     * activity see the same tasks and status.
     */
    internal val viewModelFrom by activityViewModels<StylizationGenerateViewModel>()

    internal lateinit var image: ImagePreviewView
    private lateinit var thumbnailRv: RecyclerView
    private lateinit var thumbnailAdapter: ThumbnailAdapter
    private lateinit var inputView: StylizationInputView
    private lateinit var loadingView: View
    private lateinit var percentLayout: TextView
    /**
     * Last running state from generateStatus, so the cancel item gets the right visibility when
     * the toolbar menu is set up in onToolBarReady.
     */
    private var cancelMenuItemVisible = false

    // The preview screen returns the picture it was on last; the result page then shows that one.
    private val previewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing position falls back to the first picture, index 0.
            result.data?.let { image.selectPosition(it.getIntExtra("extra_pos", 0)) }
        }
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_stylization_generate

    /**
     * The panel is shown at creation only when the view model reports this TAG as the current
     * fragment.
     */
    override fun shouldShowOnCreate(): Boolean = viewModelFrom.isCurrentFragment(TAG)

    override fun onToolBarReady(toolBar: COUIToolbar) {
        toolBar.inflateMenu(BaseR.menu.common_toolbar_menu)
        toolBar.setIsTitleCenterStyle(true)
        // While a task runs, the cancel item stops it.
        toolBar.getMenu()?.findItem(BaseR.id.cancel)?.apply {
            isVisible = cancelMenuItemVisible
            setOnMenuItemClickListener {
                viewModelFrom.cancelGenerateTask()
                true
            }
        }
        toolBar.getMenu()?.findItem(BaseR.id.close)?.setOnMenuItemClickListener {
            finishAllPanel(false, true)
            true
        }
    }

    override fun onContentViewCreated(view: View) {
        image = view.findViewById(R.id.image)
        thumbnailRv = view.findViewById(R.id.thumbnailRv)
        inputView = view.findViewById(R.id.input)
        loadingView = view.findViewById(R.id.loadingView)
        percentLayout = view.findViewById(R.id.percentLayout)

        thumbnailRv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Tapping a strip thumbnail moves both the view model's task and the large preview to it.
        thumbnailAdapter = ThumbnailAdapter(thumbnailRv) { thumbnail ->
            viewModelFrom.updateTaskWhenThumbnailChanged(thumbnail)
            image.updateThumbnail(thumbnail.imagePreviewUrl)
        }
        thumbnailRv.adapter = thumbnailAdapter
        // The preview screen gets every thumbnail URL plus the tapped index; its answer comes back
        // through previewLauncher.
        image.setOnItemClickListener { position ->
            val imageUrls = viewModelFrom.thumbnailList().map { it.imagePreviewUrl }
            val data = PreviewData(viewModelFrom.uploadPicUri, position = position, imageUrls = imageUrls)
            ImagePreviewActivity.launch(requireActivity(), data, previewLauncher)
        }
        // When the preview itself changes picture, the strip's selection follows; a null thumbnail
        // is passed on as a null URL.
        image.setThumbnailChangeCallback { thumbnail ->
            thumbnailAdapter.selectThumbnail(thumbnail?.imagePreviewUrl)
            viewModelFrom.updateTaskWhenThumbnailChanged(thumbnail)
        }

        inputView.setViewModel(viewModelFrom)
        inputView.setOnGenerateClickListener {
            val baseActivity = requireActivity() as BaseActivity<*>
            // Generating needs a signed-in user, so the click goes through the activity's login
            // check with a callback built from this fragment and the activity.
            baseActivity.checkLogin(TemplatePromptLoginCallback(this, baseActivity))
        }
        view.findViewById<View>(R.id.saveBtn).setOnClickListener { export("save") }
        view.findViewById<View>(R.id.insertBtn).apply {
            // The insert button only appears when the view model says insertion is supported.
            visibility = if (viewModelFrom.isSupportInsert()) View.VISIBLE else View.GONE
            setOnClickListener { export("insert") }
        }
        view.findViewById<View>(R.id.shareBtn).setOnClickListener { export("share") }
        view.findViewById<View>(R.id.copyFloating).setOnClickListener { export("copy") }
        initObservers()
    }

    private fun initObservers() {
        // A new task list rebuilds the strip and the preview, then the preview refresh runs in
        // lifecycleScope so it is cancelled with the fragment.
        viewModelFrom.taskListLive?.observe(this) {
            val thumbnails = viewModelFrom.thumbnailList()
            thumbnailAdapter.setThumbnails(thumbnails, viewModelFrom.thumbnailShape)
            image.setThumbnails(thumbnails)
            lifecycleScope.launch { refreshPreviewAfterThumbnail(this@StylizationGenerateFragment) }
        }
        viewModelFrom.selectedTaskLive?.observe(this) { task ->
            inputView.setInputData(task)
            // A task chosen from the thumbnails is already shown; a new result shows its first image.
            if (task != null && !task.isThumbnailUpdate) {
                val url = task.images?.firstOrNull()?.imagePreviewUrl
                thumbnailAdapter.selectThumbnail(url)
                image.updateThumbnail(url)
            }
            // Cleared after every delivery, so a later emission of the same task counts as a new
            // result unless the flag is set again.
            task?.isThumbnailUpdate = false
        }
        viewModelFrom.progressLive?.observe(this) {
            // A progress of 42 shows as "42%".
            percentLayout.text = "${it.progress}%"
        }
        viewModelFrom.generateStatus?.observe(this) { status ->
            val running = status == TaskGenerateStatus.RUNNING
            // Any status other than RUNNING hides the loader and the cancel item.
            loadingView.visibility = if (running) View.VISIBLE else View.GONE
            cancelMenuItemVisible = running
            toolBar.getMenu()?.findItem(BaseR.id.cancel)?.isVisible = running
        }
        // A failed run with no earlier result to fall back to returns to the template page.
        viewModelFrom.faultEvent?.observe(this) { fault ->
            if (fault == true) {
                // Reset before navigating, so the value LiveData redelivers to a new observer does
                // not switch pages a second time.
                viewModelFrom.faultEvent?.value = false
                viewModelFrom.showTemplatePage()
            }
        }
        viewModelFrom.exportStatus.observe(this) { status -> onExportFinished(status) }
    }

    // Coming back to the page: with nothing running the background service stops and the card turns back to its plain state.
    override fun onStart() {
        super.onStart()
        viewModelFrom.onActivityStateChanged(false)
    }

    // Leaving the page (Home, another screen): a running task goes on in the background with the fluid card.
    override fun onStop() {
        super.onStop()
        // A configuration change such as rotation recreates the activity, so neither call is made
        // then.
        if (requireActivity().isChangingConfigurations) return
        // The activity's task id is handed over only when a task is still generating.
        if (viewModelFrom.isTaskGenerating()) viewModelFrom.runInBackground(requireActivity().taskId)
        viewModelFrom.onActivityStateChanged(true)
    }

    /** 以当前任务的 prompt 重新生成 */
    internal fun generate() {
        // With no selected task or no prompt on it, a default-constructed StylizationTaskPrompt is
        // used.
        val prompt = viewModelFrom.selectedTask?.prompt ?: StylizationTaskPrompt()
        LogUtils2.logDebug(TAG, "generate: $prompt")
        // Regenerates from whichever thumbnail the preview currently shows.
        viewModelFrom.generateImageByTaskImage(prompt, image.getCurrentThumbnail())
    }

    private fun export(scene: String) {
        val thumbnail = image.getCurrentThumbnail()
        // The view model gets this thumbnail, a cleared cancelled flag and the start time before
        // exportImage is called, so the export runs with this state.
        viewModelFrom.thumbnail = thumbnail
        viewModelFrom.cancelled = false
        viewModelFrom.lastShowTime = System.currentTimeMillis()
        viewModelFrom.exportImage(thumbnail, scene)
    }

    private fun onExportFinished(status: ExportStatus) {
        LogUtils2.logDebug(TAG, "onExportFinished: ${status.scene},${status.isSuccess}")
        // The first matching branch wins: a successful share opens the chooser, save always
        // toasts, copy toasts only on success, and insert only on failure, with the copy-fallback
        // message when a result exists.
        when {
            status.isShare() && status.isSuccess == true ->
                startActivity(ShareImageUtils.shareChooser(requireContext(), status.result, "image/*"))
            status.isSave() -> ToastUtils.showToast(
                if (status.isSuccess == true) BaseR.string.save_success_content else BaseR.string.save_fail_tip
            )
            status.isCopy() -> if (status.isSuccess == true) ToastUtils.showToast(BaseR.string.copy_success)
            status.isInsert() -> if (status.isSuccess != true) ToastUtils.showToast(
                if (status.result != null) BaseR.string.toast_insert_fail_copy else BaseR.string.toast_insert_fail
            )
            // Any other status no earlier branch took that did not succeed, such as a failed
            // share, gets the share-failure toast.
            status.isSuccess != true -> ToastUtils.showToast(BaseR.string.toast_share_fail)
        }
    }
}
