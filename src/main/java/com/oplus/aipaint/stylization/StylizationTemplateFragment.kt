/*
 * Hosts the bottom-sheet panel where the user picks a stylization template from a horizontal list,
 * types a prompt of at most 300 characters, or both, and then starts generation.
 * onContentViewCreated wires the views and calls initData, which observes the view model's
 * template list, restores the saved selection, scroll viewport and prompt from TraceState, and
 * then attaches the prompt TextWatcher. Selection and prompt changes flow through
 * onTemplateSelected and syncPrompt/applyPrompt into TraceState and the activity-scoped view
 * model, and both end in updateGenerateButton. Keyboard insets and the input method observer drive
 * startPanelAnimation, which resizes bottomEmptyView so the content is pushed above the keyboard.
 */
package com.oplus.aipaint.stylization

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.activity.BaseActivity
import com.oplus.aipaint.base.activity.BasePanelFragment
import com.oplus.aipaint.base.activity.BaseViewModel
import com.oplus.aipaint.base.datatrack.StylerTrackReporter
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.base.repository.personallist.PersonalListDataHelper
import com.oplus.aipaint.base.utils.SoftKeyboardUtil
import com.oplus.aipaint.base.view.MaxHeightLinearLayout
import com.oplus.aipaint.base.view.SelectionActionModeCallback
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.NetworkUtil
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.home.HomeRouter
import com.oplus.aipaint.stylization.adapter.StylizationEmptyTemplateAdapter
import com.oplus.aipaint.stylization.adapter.StylizationTemplateAdapter
import com.oplus.aipaint.stylization.adapter.UniformHeightLinearLayoutManager
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.viewmodel.StylizationGenerateViewModel
import com.oplus.view.inputmethod.OplusInputMethodManager
import com.oplus.view.inputmethod.OplusInputMethodObserver
import com.support.appcompat.R as AppCompatR
import app.trace.TraceState
import interpolator.EaseInterpolator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * 风格化生成页 Template 列表
 */
class StylizationTemplateFragment : BasePanelFragment<BaseViewModel>() {

    companion object {
        private const val TAG = "StylizationTemplateFragment"
    }

    /**
     * Scoped to the activity, so the template list, selection and task status live beyond this
     * fragment and are shared with any fragment of the same activity that requests this view
     * model.
     */
    private val viewModel by activityViewModels<StylizationGenerateViewModel>()

    override fun getContentLayoutId(): Int
        = R.layout.fragment_stylization_template
    private lateinit var containerLt: MaxHeightLinearLayout
    private lateinit var containerScrollView: NestedScrollView
    private lateinit var bottomEmptyView: View
    private lateinit var generateBtn: COUIButton
    private lateinit var templateRv: RecyclerView
    private lateinit var templateAdapter: StylizationTemplateAdapter
    private var emptyTemplateAdapter: StylizationEmptyTemplateAdapter? = null
    private lateinit var templatePromptEt: EditText
    /**
     * Bottom IME inset in pixels from the last onWindowInsetsApplied; 0 means no keyboard, which
     * generate and configureDialog test.
     */
    private var imeHeight: Int = 0
    /**
     * The running spacer animation, kept so a new startPanelAnimation call or onDestroy can cancel
     * it.
     */
    private var heightAnimator: ValueAnimator? = null
    private var inputMethodObserver: OplusInputMethodObserver? = null
    /**
     * Set by the observer's visibility callback; onWindowInsetsApplied collapses the spacer on a
     * zero inset only while this is true.
     */
    private var promptEdited: Boolean = false
    private var multiWindowMode: Boolean = false
    private var restoredFromState: Boolean = false
    private var cancelMenuItem: MenuItem? = null

    /**
     * How far the keyboard reaches into the panel, e.g. imeHeight 900 and bottomPadding 120 give
     * 780; it can be negative, which onWindowInsetsApplied clamps to 0.
     */
    private val panelSpace: Int
        get() = imeHeight - bottomPadding

    /**
     * Runs only after the click handler has confirmed network and login; reads the typed prompt
     * and the adapter's selection, rejects empty input, then closes the panel and submits.
     */
    private fun generate() {
        val prompt = templatePromptEt.text.toString()
        val template = templateAdapter.selectedItem
        // updateGenerateButton keeps the button disabled in this state, so this is a
        // log-and-return guard.
        if (template == null && prompt.isEmpty()) {
            LogUtils2.logWarn(TAG, "template is null or prompt is empty")
            return
        }

        // 空格检测：
        if (template == null && prompt.isBlank()) {
            // Whitespace-only text with no template, e.g. three spaces, passes the isEmpty check
            // above but is rejected here with a toast; with a template chosen, a blank prompt is
            // allowed and later sent as an empty string.
            ToastUtils.showToast(BaseR.string.text_description_not_recognized)
            return
        }

        // Prompt and template are captured before the 250 ms delay, so text typed while the
        // keyboard closes is not what gets submitted.
        if (imeHeight > 0) {
            // 键盘已弹起，需要先收起键盘，再结束fragment
            SoftKeyboardUtil.hideSoftKeyboard(templatePromptEt)
            templatePromptEt.postDelayed({
                dismissPanelDialog()
                submitGeneration(prompt, template)
            }, 250L)
        } else {
            dismissPanelDialog()
            submitGeneration(prompt, template)
        }
    }

    /**
     * Either reuses the existing result or starts a new task, then leaves edit mode, shows the
     * result page and reports the tracking event.
     */
    private fun submitGeneration(prompt: String, template: StylizationTemplateItem?) {
        // The pending-reset flag is cleared on every user edit of the prompt and on every template
        // click, so when it is still set and no task is running the status is set to SUCCESS
        // instead of requesting a new image.
        val hasValidResult = viewModel.isPendingReset() && !viewModel.isTaskGenerating()
        if (hasValidResult) {
            viewModel.generateStatus?.value = TaskGenerateStatus.SUCCESS
        } else {
            val taskPrompt = StylizationTaskPrompt()
            // Blank prompts are sent as an empty string; a null template gives a null templateId,
            // i.e. a text-only task.
            taskPrompt.prompt = if (prompt.isBlank()) "" else prompt
            taskPrompt.templateId = template?.templateId
            // clearTaskState runs before generateImage so the state of an earlier task is dropped
            // before the new one starts.
            viewModel.clearTaskState()
            viewModel.generateImage(taskPrompt)
        }
        viewModel.exitEditMode()
        // The result panel takes over from the template panel.
        viewModel.showGeneratePage()
        val trackParams = viewModel.imageInfoTrackParams
        // Task and track ids are blanked on the shared params object before the report is sent.
        trackParams?.taskId = ""
        trackParams?.trackId = ""
        // With no template, toString on the null id reports the text "null".
        StylerTrackReporter.reportStylerTemplate(trackParams, template?.templateId.toString())
        // This checks isNotEmpty, so a whitespace-only prompt sent together with a template still
        // counts as input.
        if (prompt.isNotEmpty()) {
            // 记录实时推荐埋点
            PersonalListDataHelper.collectData("input_text")
        }
    }

    /**
     * Saved template id and prompt are read once from TraceState, falling back to the image's
     * metadata, and then used by every emission of the template LiveData.
     */
    private fun initData() {
        // 恢复已保存的模版选中状态
        val preSelectedTemplate = TraceState.sessionId ?: imageInfo?.sellMetadata?.getTemplateId()
        // 恢复已保存的 prompt
        val preSavedPrompt = TraceState.sessionTag ?: imageInfo?.sellMetadata?.getStringByName()
        // An empty list shows the placeholder adapter; a non-empty one replaces it with the real
        // adapter.
        viewModel.templatesLive?.observe(this) {
            if (it.isEmpty()) {
                showEmptyTemplates()
            } else {
                // 清理空状态
                emptyTemplateAdapter?.stopAnimations()
                // swapAdapter with true removes and recycles the placeholder's views before the
                // real adapter is set.
                templateRv.swapAdapter(null, true)
                templateRv.adapter = templateAdapter

                // Seeds the adapter with the saved id; onTemplateSelected then writes the
                // resulting selection back to TraceState and the view model and re-evaluates the
                // button.
                templateAdapter.updateTemplates(preSelectedTemplate, it)
                onTemplateSelected()
                val pos = templateAdapter.getSelectedPosition()
                // -1 means no item matched the saved id, so no scroll restore happens.
                if (pos != -1) {
                    // First and last visible positions and the first item's left offset, as stored
                    // by saveScrollState.
                    val preFirstPos = TraceState.jankCount
                    val preLastPos = TraceState.cacheSize
                    val preOffset = TraceState.frameCount
                    val layoutManager = templateRv.layoutManager as LinearLayoutManager
                    // If the selection was inside the saved range, the old viewport is rebuilt
                    // first, e.g. range 3..7 with offset -40 and selection 5 puts item 3 at -40
                    // px. After layout the post block scrolls only when the selection is not fully
                    // visible: to it when it lies left of the viewport, otherwise to the item
                    // after the last fully visible one, or to the selection itself when that item
                    // would be past the end.
                    if (pos in preFirstPos..preLastPos) {
                        layoutManager.scrollToPositionWithOffset(preFirstPos, preOffset)
                        templateRv.post {
                            val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
                            val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
                            if (pos < firstVisible) {
                                templateRv.scrollToPosition(pos)
                            } else if (pos > lastVisible) {
                                val nextPos = lastVisible + 1
                                if (nextPos < it.size) {
                                    templateRv.scrollToPosition(nextPos)
                                } else {
                                    templateRv.scrollToPosition(pos)
                                }
                            }
                        }
                    } else {
                        // Selection outside the saved range is scrolled into view without
                        // restoring the old offset.
                        templateRv.scrollToPosition(pos)
                    }
                }
                // The saved prompt is set before the watcher below is attached, so
                // syncPrompt(false) is called explicitly and the pending-reset flag is left
                // untouched.
                templatePromptEt.setText(preSavedPrompt ?: "")
                templatePromptEt.setSelection(templatePromptEt.length())
                syncPrompt(false)
                // From here on, each user edit goes through syncPrompt(true), which also clears
                // the pending-reset flag.
                templatePromptEt.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        syncPrompt(true)
                    }
                })
            }
        }
    }

    /**
     * Cached for refreshMaxHeight and onWindowInsetsApplied, which skip keyboard sizing in
     * multi-window mode; refreshed on view creation and on each configuration change.
     */
    private fun updateMultiWindowState() {
        val activity = requireActivity()
        multiWindowMode = COUIPanelMultiWindowUtils.isInMultiWindowMode(activity)
    }

    /**
     * Caps the container at the panel's maximum minus the toolbar and a 12dp gap, plus the
     * navigation bar, e.g. max 2000, toolbar 150, 12dp as 36 px and bar 100 give 1914. In
     * multi-window mode the spacer is set to 0 instead and no cap is applied.
     */
    private fun refreshMaxHeight() {
        if (!isFragmentAttached()) {
            LogUtils2.logDebug(TAG, "refreshMaxHeight:fragment is not attached")
            return
        }
        if (multiWindowMode) {
            val layoutParams = bottomEmptyView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = 0
            bottomEmptyView.layoutParams = layoutParams
            LogUtils2.logWarn(TAG, "refreshMaxHeight:isMultiWindowMode")
            return
        }
        val maxPanelHeight = getMaxPanelHeight()
        val resources = AppContextHolder.applicationContext.resources
        val dp12Size = resources.getDimension(com.oplus.aipaint.base.R.dimen.dp_12).toInt()
        containerLt.setMaxHeight(maxPanelHeight - toolBar.measuredHeight - dp12Size + ScreenUtils.getNavigationBarHeight())
        LogUtils2.logDebug(TAG, "refreshMaxHeight:" + maxPanelHeight + "," + containerLt.getMaxHeight())
    }

    /**
     * Creates the observer once and registers it; called from configureDialog and unregistered in
     * onDestroy.
     */
    private fun registerInputMethodObserver() {
        if (inputMethodObserver == null) {
            inputMethodObserver = object : OplusInputMethodObserver() {
                override fun onVisibilityChanged(visible: Boolean) {
                    if (!isFragmentAttached()) {
                        LogUtils2.logWarn(TAG, "onVisibilityChanged:page is finish, ignore")
                        return
                    }
                    // The work goes through the main dispatcher because it touches views via
                    // startPanelAnimation; when the keyboard hides, the spacer collapses to 0.
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        LogUtils2.logDebug(TAG, "onVisibilityChanged isVisible:$visible")
                        promptEdited = visible
                        if (!promptEdited) {
                            startPanelAnimation(0)
                        }
                    }
                    super.onVisibilityChanged(visible)
                }
            }
        }
        OplusInputMethodManager.getInstance().registerInputMethodObserver(inputMethodObserver, 1)
    }

    /**
     * Stores the viewport that initData restores; nothing is saved when no item is visible, where
     * findFirstVisibleItemPosition returns NO_POSITION (-1).
     */
    private fun saveScrollState() {
        val layoutManager = templateRv.layoutManager as LinearLayoutManager
        val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
        // Its left edge is negative when the first item is partly scrolled off, and becomes the
        // offset for scrollToPositionWithOffset.
        val firstPos = layoutManager.findViewByPosition(firstVisiblePos)
        if (firstVisiblePos < 0) {
            return
        }
        TraceState.frameCount = firstPos?.left ?: 0
        TraceState.jankCount = firstVisiblePos
        TraceState.cacheSize = lastVisiblePos
    }

    /**
     * Called from the adapter's click callback and after initData seeds the adapter; no selection
     * is stored as -1.
     */
    private fun onTemplateSelected() {
        val selectTemplate = templateAdapter.selectedItem
        TraceState.sessionId = selectTemplate?.templateId ?: -1
        // 保存当前选中模版
        viewModel.setSelectedTemplate(selectTemplate)
        updateGenerateButton()
        saveScrollState()
    }

    /**
     * Lets the multi-line prompt scroll its own text without the outer scroll view or the panel
     * taking the gesture: down blocks parent interception and panel dragging, and up or cancel
     * restores both. Returning false keeps the EditText's own touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupPromptTouchListener() {
        // 处理 prompt 输入框手势
        templatePromptEt.setOnTouchListener(object : View.OnTouchListener {
            // Uses rawY of the previous event, so deltaY is in screen coordinates and is not
            // shifted by the text scrolling itself.
            var lastY: Float = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastY = event.rawY
                        // 请求父锁定触摸事件防止其他 View 处理事件
                        v.getParent().requestDisallowInterceptTouchEvent(true)
                        panelDialog?.setDraggable(false)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val currentY = event.rawY
                        val deltaY = currentY - lastY
                        lastY = currentY

                        // 检查是否可以继续上下滚动
                        val canScrollUp: Boolean = templatePromptEt.canScrollVertically(-1)
                        val canScrollDown: Boolean = templatePromptEt.canScrollVertically(1)
                        val topContainerScrollUp: Boolean = containerScrollView.canScrollVertically(-1)
                        val topContainerScrollDown: Boolean = containerScrollView.canScrollVertically(1)

                        // 手指滑动过程中, 向下滑动
                        if (deltaY > 0) {
                            // 无向上的滑动范围
                            if (!canScrollUp) {
                                // With the text at its top, a downward drag goes to the outer
                                // scroll view only if that can still scroll up; when neither can
                                // scroll, interception stays blocked.
                                v.getParent().requestDisallowInterceptTouchEvent(!topContainerScrollUp)
                            } else {
                                v.getParent().requestDisallowInterceptTouchEvent(true)
                            }
                        } else if (deltaY < 0) {
                            // 无向下的滑动范围
                            if (!canScrollDown) {
                                // Mirror case for an upward drag: text fully scrolled down and
                                // container able to scroll down gives disallow false, so the
                                // container takes over.
                                v.getParent().requestDisallowInterceptTouchEvent(!topContainerScrollDown)
                            } else {
                                v.getParent().requestDisallowInterceptTouchEvent(true)
                            }
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // 处理完成后解锁触摸事件
                        v.getParent().requestDisallowInterceptTouchEvent(false)
                        panelDialog?.setDraggable(true)
                    }
                    else -> {}
                }
                return false
            }
        })
    }

    /**
     * Shows the divider once the content scrolls down from the top and hides it only at scrollY 0;
     * scrolling up without reaching 0 leaves it unchanged.
     */
    private fun setupScrollListener() {
        containerScrollView.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (!isFragmentAttached()) {
                return@OnScrollChangeListener
            }
            if (scrollY > oldScrollY && scrollY > 0) {
                if (topDivider.getVisibility() != View.VISIBLE) {
                    topDivider.setVisibility(View.VISIBLE)
                }
            } else if (scrollY == 0) {
                if (topDivider.getVisibility() != View.GONE) {
                    topDivider.setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * The placeholder adapter is kept in a field so initData can stop its animations when real
     * templates arrive.
     */
    private fun showEmptyTemplates() {
        if (!isFragmentAttached()) {
            return
        }
        // 创建空模版适配器并设置到RecyclerView
        emptyTemplateAdapter = StylizationEmptyTemplateAdapter(requireContext())
        templateRv.setAdapter(emptyTemplateAdapter)
    }

    /**
     * Animates bottomEmptyView from its measured height to toHeight over 300 ms, cancelling an
     * earlier run first; equal heights are skipped, so collapsing an already empty spacer does
     * nothing.
     */
    private fun startPanelAnimation(toHeight: Int) {
        if (!isFragmentAttached()) {
            LogUtils2.logWarn(TAG, "startPanelAnimation:fragment is not attached")
            return
        }
        val fromHeight = bottomEmptyView.measuredHeight
        if (fromHeight == toHeight) {
            LogUtils2.logWarn(TAG, "startPanelAnimation:height is not change, ignore")
            return
        }
        heightAnimator?.cancel()

        val heightAnim = ValueAnimator.ofInt(fromHeight, toHeight)
        heightAnim.setDuration(300L)
        heightAnim.setInterpolator(EaseInterpolator())
        heightAnim.start()
        // Layout params are written only when the animated value differs from the current height,
        // so repeated values cause no relayout.
        heightAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val layoutParams = bottomEmptyView.getLayoutParams()
            val i: Int = animation.getAnimatedValue() as Int
            if (layoutParams.height != i) {
                layoutParams.height = i
                bottomEmptyView.setLayoutParams(layoutParams)
            }
        })
        heightAnimator = heightAnim
    }

    /**
     * Disabled with the secondary label colour when the view model has no template and the prompt
     * is null or empty, enabled with the light text colour otherwise. Whitespace-only text enables
     * it, and generate then rejects it. The isEnabled checks keep repeated calls from resetting
     * the colour.
     */
    private fun updateGenerateButton() {
        val selectedTemplate = viewModel.selectedTemplate
        if (selectedTemplate == null && (templatePromptEt.text?.isEmpty() != false)) {
            if (generateBtn.isEnabled) {
                generateBtn.setTextColor(
                    resources.getColor(
                        AppCompatR.color.coui_color_label_secondary_dark
                    )
                )
                generateBtn.isEnabled = false
            }
        } else {
            if (!generateBtn.isEnabled) {
                generateBtn.setTextColor(resources.getColor(com.oplus.aipaint.base.R.color.dark_button_light_text))
                generateBtn.isEnabled = true
            }
        }
    }

    /**
     * Truncates to 300 characters, writes the text back and toasts the limit, e.g. pasting 320
     * characters keeps the first 300. The setText re-enters the watcher once; that nested call
     * sees exactly 300 characters and does not truncate again.
     */
    private fun applyPrompt(prompt: String, updateState: Boolean) {
        var newPrompt = prompt
        if (newPrompt.length > 300) {
            newPrompt = newPrompt.substring(0, 300)
            templatePromptEt.setText(newPrompt)
            templatePromptEt.setSelection(templatePromptEt.length())
            val msg = resources.getQuantityString(com.oplus.aipaint.base.R.plurals.max_input_count, 300, 300)
            ToastUtils.showText(msg)
        }

        // Stored so initData can restore the prompt when the panel is rebuilt.
        TraceState.sessionTag = newPrompt

        // Only user edits clear the pending-reset flag; restoring the saved prompt passes false.
        if (updateState) {
            viewModel.setPendingReset(false)
        }
        updateGenerateButton()
    }

    /**
     * After applying the prompt, empty text gets the hint style and any other text the input
     * style.
     */
    private fun syncPrompt(updateState: Boolean) {
        val prompt = templatePromptEt.text.toString()
        applyPrompt(prompt, updateState)
        if (prompt.isEmpty()) {
            templatePromptEt.setTextAppearance(R.style.template_input_hint)
        } else {
            templatePromptEt.setTextAppearance(R.style.template_input)
        }
    }

    /**
     * Dragging starts enabled only when no keyboard inset is recorded; after that only the
     * prompt's touch listener toggles it.
     */
    override fun configureDialog(dialog: COUIBottomSheetDialog) {
        super.configureDialog(dialog)

        // 键盘弹起时不允许拖动面板
        dialog.setDraggable(imeHeight == 0)
        registerInputMethodObserver()
    }

    /**
     * View lookups come first because initData, called last, needs templateRv, templateAdapter and
     * templatePromptEt initialised.
     */
    override fun onContentViewCreated(contentView: View) {
        containerLt = contentView.findViewById(R.id.containerLt)
        containerScrollView = contentView.findViewById(R.id.containerScrollView)
        bottomEmptyView = contentView.findViewById(R.id.bottomEmptyView)
        // 初始化生成按钮
        generateBtn = contentView.findViewById<COUIButton>(R.id.generateBtn)
        templatePromptEt = contentView.findViewById(R.id.templatePromptEt)
        templatePromptEt.setCustomSelectionActionModeCallback(SelectionActionModeCallback(templatePromptEt))
        // Limits the prompt to five lines plus vertical padding, e.g. 60 px lines and 20 px
        // padding on each side give 340 px; if the line height is 0, maxLines of 5 is used
        // instead.
        val lineHeight = templatePromptEt.getLineHeight()
        if (lineHeight == 0) {
            templatePromptEt.setMaxLines(5)
        } else {
            templatePromptEt.setMaxHeight(lineHeight * 5 + templatePromptEt.getPaddingBottom() + templatePromptEt.getPaddingTop())
        }
        // Network is checked first, then login; generate runs on the main dispatcher either
        // directly or from the login callback.
        contentView.findViewById<View>(R.id.generateBtn).setOnClickListener {
            if (!NetworkUtil.isNetworkConnected()) {
                ToastUtils.showToast(com.oplus.aipaint.base.R.string.network_error_title)
                return@setOnClickListener
            }
            val baseActivity = requireActivity() as BaseActivity<*>
            baseActivity.checkLogin { isLogin: Boolean ->
                viewModel.viewModelScope.launch(Dispatchers.Main) {
                    if (isLogin) {
                        generate()
                    } else {
                        baseActivity.showLogin({ generate() })
                    }
                }
            }
        }

        templateRv = contentView.findViewById(R.id.templateRv)
        // Horizontal list; initData and saveScrollState cast this layout manager to
        // LinearLayoutManager.
        val layoutManager = UniformHeightLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        templateRv.setLayoutManager(layoutManager)
        // A click stores the new selection and clears the pending-reset flag, so the next generate
        // requests a new image.
        templateAdapter = StylizationTemplateAdapter(requireContext()) { _ ->
            onTemplateSelected()
            viewModel.setPendingReset(false)
        }
        templateRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The viewport is saved only once the list settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    saveScrollState()
                }
            }
        })
        templatePromptEt.hint = getString(com.oplus.aipaint.base.R.string.stylization_prompt_hint_v2)
        // 初始设置generate按钮为灰色不可点击状态
        generateBtn.setTextColor(
            resources.getColor(AppCompatR.color.coui_color_label_secondary_dark)
        )
        generateBtn.isEnabled = false

        setupPromptTouchListener()

        updateMultiWindowState()
        setupScrollListener()
        initData()
    }

    /**
     * Cancel is shown only when the image's edit info needs crop and goes back to the home page;
     * close reports a click event and closes all panels.
     */
    override fun onToolBarReady(toolBar: COUIToolbar) {
        toolBar.inflateMenu(com.oplus.aipaint.base.R.menu.common_toolbar_menu)
        toolBar.setIsTitleCenterStyle(true)
        cancelMenuItem = toolBar.getMenu()?.findItem(com.oplus.aipaint.base.R.id.cancel)
        if (imageInfo?.editOriginInfo?.isNeedCrop() == true) {
            cancelMenuItem?.setVisible(true)
            cancelMenuItem?.setOnMenuItemClickListener {
                LogUtils2.logDebug(TAG, "backMenu onClick")
                backToFrontPage()
                true
            }
        } else {
            cancelMenuItem?.setVisible(false)
        }
        toolBar.getMenu()?.findItem(com.oplus.aipaint.base.R.id.close)?.setOnMenuItemClickListener {
            val trackParams = viewModel.imageInfoTrackParams
            trackParams?.taskId = ""
            trackParams?.trackId = ""
            StylerTrackReporter.reportStylerClick(trackParams, "stylization_style_panel", "close")
            finishAllPanel(false, true)
            true
        }
        toolBar.setTitle(resources.getString(com.oplus.aipaint.base.R.string.stylization_choose_template_title))
    }

    /**
     * The panel is shown on creation only when the view model marks this TAG as the current
     * fragment.
     */
    override fun shouldShowOnCreate(): Boolean {
        return viewModel.isCurrentFragment(TAG)
    }

    /**
     * A new non-zero inset raises the spacer to panelSpace minus containerLt's bottom padding,
     * never below 0, e.g. 780 and 30 give 750. A zero inset collapses it only after the observer
     * reported the keyboard visible. Multi-window mode skips both.
     */
    override fun onWindowInsetsApplied(insets: WindowInsets) {
        val oldHeight = imeHeight
        imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        LogUtils2.logDebug(TAG, "onApplyWindowInsets:" + imeHeight + "," + multiWindowMode)
        if (!multiWindowMode && imeHeight != 0 && imeHeight != oldHeight) {
            val panelSpace = panelSpace
            startPanelAnimation(max(panelSpace - containerLt.paddingBottom, 0))
        } else if (!multiWindowMode && imeHeight == 0 && promptEdited) {
            startPanelAnimation(0)
        }
    }

    override fun onPanelShowAnimationEnd() {
        super.onPanelShowAnimationEnd()
        LogUtils2.logDebug(TAG, "onPanelShowAnimationEnd")
    }

    /**
     * The height cap is recomputed each time the panel's show animation starts.
     */
    override fun onPanelShowAnimationStart() {
        super.onPanelShowAnimationStart()
        LogUtils2.logDebug(TAG, "onPanelShowAnimationStart:" + multiWindowMode)
        refreshMaxHeight()
    }

    /**
     * Re-reads multi-window state and the button and prompt margins from resources, then
     * recomputes the height cap 50 ms later, after the new margins are applied.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateMultiWindowState()
        LogUtils2.logDebug(TAG, "onConfigurationChanged")

        val generateParams = generateBtn.getLayoutParams() as LinearLayout.LayoutParams
        val bottomLineMargin = getResources().getDimension(R.dimen.generate_bottom_margin).toInt()
        generateParams.setMarginEnd(bottomLineMargin)
        generateParams.setMarginStart(bottomLineMargin)
        generateBtn.setLayoutParams(generateParams)

        val textInputParams = templatePromptEt.getLayoutParams() as LinearLayout.LayoutParams
        val margin = getResources().getDimension(R.dimen.generate_main_margin).toInt()
        textInputParams.setMarginEnd(margin)
        textInputParams.setMarginStart(margin)
        templatePromptEt.setLayoutParams(textInputParams)

        // 重新刷新最大高度
        templatePromptEt.postDelayed(Runnable { this.refreshMaxHeight() }, 50L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoredFromState = savedInstanceState != null
    }

    /**
     * Cancels the spacer animation and unregisters the observer from configureDialog before the
     * base teardown.
     */
    override fun onDestroy() {
        heightAnimator?.cancel()
        OplusInputMethodManager.getInstance().unregisterInputMethodObserver(inputMethodObserver)
        super.onDestroy()
    }

    /**
     * After the base handling, this fragment finishes once dismissed and the home activity is
     * started with this fragment's arguments.
     */
    override fun backToFrontPage() {
        super.backToFrontPage()
        finishAfterDismiss()
        HomeRouter.instance.getUI()?.startHomeActivity(requireContext(), requireArguments())
    }

    /**
     * For notes only this panel is finished after dismissal; otherwise the activity's whole task
     * is finished and removed.
     */
    override fun finishOrMoveToBack() {
        if (imageInfo?.isNote() == true) {
            finishAfterDismiss()
        } else {
            activity?.finishAndRemoveTask()
        }
    }
}
