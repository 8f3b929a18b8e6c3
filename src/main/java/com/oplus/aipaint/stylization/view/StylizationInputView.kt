/*
 * Shows a stylization task's prompt as a compact bar that expands into an editor with a text
 * field, recommended tag chips, a template picker and a generate button, then collapses back.
 * setInputData stores the task, and the text watcher, the chip clicks and the template popup write
 * inputTxt, inputTagList and inputTemplateId straight into that task's prompt;
 * refreshGenerateButton and setStyleButton then re-render from it. Edit and generate flags live in
 * the view model, so setViewModel must come before interaction, and bindPanel installs the inset
 * callbacks that resetEditState later removes. Keyboard-dependent actions hide the keyboard first
 * and run after a short delay (200 ms for the popup, 80 ms for collapse).
 */
package com.oplus.aipaint.stylization.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.chip.COUIChip
import com.garberex.appcompat.chip.COUIChipGroup
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.poplist.f_2
import com.garberex.appcompat.poplist.q_2
import com.garberex.appcompat.textview.COUITextView
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.base.view.SelectionActionModeCallback
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.CharUtils
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.stylization.R
import com.oplus.aipaint.stylization.viewmodel.StylizationGenerateViewModel
import com.oplus.aipaint.stylization.adapter.templateName
import feedback.TouchFeedback
import com.oplus.aipaint.base.R as BaseR
import com.support.appcompat.R as SupportR

/**
 * Inflates its layout into itself and looks up every child once in init, so each view field is
 * null only when the layout lacks that id. initView runs before any listener is attached.
 */
class StylizationInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The task last given to setInputData; edits are written into its prompt in place, so the
     * caller's object changes as the user types, taps chips or picks a template.
     */
    private var taskData: StylizationTask? = null
    private var tagClickCallback: (() -> Unit)? = null
    /**
     * Called with true from enterDirectEditMode and with false from exitDirectEditMode, so it
     * fires on both the animated and the direct paths.
     */
    private var editModeCallback: ((isEnterEditMode: Boolean) -> Unit)? = null
    private var generateClickListener: (() -> Unit)? = null
    private var viewModel: StylizationGenerateViewModel? = null
    private var panelContainer: View? = null
    /**
     * Set by bindPanel and cleared by resetEditState; while it is null, the padding and inset
     * calls made on entering edit mode do nothing.
     */
    private var panelHelper: RootViewDeferringInsetsCallback? = null
    /**
     * Recommended prompts the task has not picked yet; cleared and refilled on every setInputData.
     */
    private val tagList = mutableListOf<String>()
    private var scrollEdgeListener: ScrollEdgeListener? = null

    private var inputRoot: LinearLayout? = null
    private var linearInput: LinearLayout? = null
    private var linearTop: LinearLayout? = null
    private var ivExit: ImageView? = null
    private var tvStyle: COUITextView? = null
    private var tvInput: COUITextView? = null
    private var generateBtn: COUIButton? = null
    private var editInput: COUIEditText? = null
    private var divider: View? = null
    private var tagContainer: ConstraintLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    private var tagChipGroup: COUIChipGroup? = null
    private var fixedLeftMask: ImageView? = null
    private var fixedRightMask: ImageView? = null
    private var bottomToolbarContainer: ConstraintLayout? = null
    private var saveBtn: COUIButton? = null
    private var insertBtn: COUIButton? = null

    /**
     * Collapsed height of linearInput, captured one frame after init; exitEditMode animates back
     * to it, so it is still 0 if a collapse runs before that post.
     */
    var originalHeight = 0
    /**
     * Set by the caller and handed to panelHelper as the bottom inset each time edit mode starts.
     */
    var maxPanelHeight = 0

    companion object {
        private const val TAG = "StylizationInputView"
    }

    init {
        inflate(context, R.layout.input_view, this)
        inputRoot = findViewById(R.id.inputRoot)
        linearInput = findViewById(R.id.linearInput)
        linearTop = findViewById(R.id.linearTop)
        ivExit = findViewById(R.id.ivExit)
        tvStyle = findViewById(R.id.tvStyle)
        tvInput = findViewById(R.id.tvInput)
        generateBtn = findViewById(R.id.generateBtn)
        editInput = findViewById(R.id.editInput)
        divider = findViewById(R.id.divider)
        tagContainer = findViewById(R.id.tagContainer)
        horizontalScrollView = findViewById(R.id.horizontalScrollView)
        tagChipGroup = findViewById(R.id.tagChipGroup)
        fixedLeftMask = findViewById(R.id.fixed_left_mask)
        fixedRightMask = findViewById(R.id.fixed_right_mask)
        bottomToolbarContainer = findViewById(R.id.bottomToolbarContainerLt)
        saveBtn = findViewById(R.id.saveBtn)
        insertBtn = findViewById(R.id.insertBtn)
        initView()

        tvStyle?.setOnClickListener {
            if (CommonUtils.isDuplicateClick()) {
                return@setOnClickListener
            }
            // While editing, a tap opens the template popup; if the keyboard is up with focus in
            // the field, it is hidden first and the popup waits 200 ms.
            if (viewModel?.isEditing == true) {
                if (isImeActiveWithFocus()) {
                    hideSoftKeyboard()
                    postDelayed({
                        showTemplatePopup()
                    }, 200)
                    return@setOnClickListener
                }
                showTemplatePopup()
                return@setOnClickListener
            }
            // From the collapsed state, the style button expands through the template entry, so
            // the popup opens after expanding instead of the keyboard.
            viewModel?.isEditing = true
            enterEditMode(true)
        }
        tvInput?.setOnClickListener {
            if (CommonUtils.isDuplicateClick()) {
                return@setOnClickListener
            }
            // Only expands from the collapsed state and is ignored while editing; passing false
            // makes enterEditMode focus the field and show the keyboard.
            if (viewModel?.isEditing == true) {
                return@setOnClickListener
            }
            viewModel?.isEditing = true
            enterEditMode(false)
        }
        ivExit?.setOnClickListener {
            if (CommonUtils.isDuplicateClick()) {
                return@setOnClickListener
            }
            // Both flags are cleared before the collapse starts, so setStyleButton reads the
            // non-editing state at once; with the keyboard up, the collapse waits 80 ms after
            // hiding it.
            viewModel?.isEditing = false
            viewModel?.isGenerating = false
            if (isImeActiveWithFocus()) {
                hideSoftKeyboard()
                postDelayed({
                    exitEditMode()
                }, 80)
                return@setOnClickListener
            }
            exitEditMode()
        }

        // Each edge mask is hidden while the chip row sits at that edge and shown while more
        // content lies past that side.
        scrollEdgeListener = ScrollEdgeListener(horizontalScrollView)
        scrollEdgeListener?.setScrollEdgeListener { isScrollToStart, isScrollToEnd ->
            if (isScrollToStart) {
                //滚动到最左侧，左侧 mask 隐藏
                fixedLeftMask?.visibility = INVISIBLE
            } else {
                fixedLeftMask?.visibility = VISIBLE
            }
            if (isScrollToEnd) {
                //滚动到最右侧，右侧 mask 隐藏
                fixedRightMask?.visibility = INVISIBLE
            } else {
                fixedRightMask?.visibility = VISIBLE
            }
        }
        generateBtn?.setOnClickListener {
            if (CommonUtils.isDuplicateClick()) {
                return@setOnClickListener
            }
            // isGenerating stays true until ivExit or exitDirectEditMode clears it; the keyboard
            // is hidden before the caller's listener runs.
            viewModel?.isGenerating = true
            hideSoftKeyboard()
            generateClickListener?.invoke()
        }

        editInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // A null Editable is treated as empty text.
                var text = editable?.toString() ?: ""
                //最多输入300个字符
                if (text.length > 300) {
                    ToastUtils.showText(resources.getQuantityString(BaseR.plurals.max_input_count, 300, 300))
                    text = text.substring(0, 300)
                    editInput?.setText(text)
                    editInput?.setSelection(300)
                }
                //更新数据
                taskData?.prompt?.inputTxt = text
                refreshGenerateButton()
            }
        })
    }

    /**
     * The template is inputTemplateId if set, else templateId, else 0. The button is enabled when
     * that id is nonzero or the text is null or non-empty. With no ids and inputTxt "" it is
     * disabled; typing "a" enables it.
     */
    private fun refreshGenerateButton() {
        val templateId = taskData?.prompt?.inputTemplateId ?: taskData?.prompt?.templateId ?: 0
        val inputTxt = taskData?.prompt?.inputTxt
        generateBtn?.isEnabled = (templateId != 0) || (inputTxt == null || inputTxt.isNotEmpty())
    }

    /**
     * isClickStylization true opens the template popup after expanding; false focuses the field
     * and shows the keyboard; null does neither.
     */
    private fun enterEditMode(isClickStylization: Boolean?) {
        // 先切换到编辑态的视图
        enterDirectEditMode()
        // enterDirectEditMode has just hidden the toolbar; it is shown again here so it can shrink
        // from its current height.
        bottomToolbarContainer?.visibility = VISIBLE
        // 在配置确定后测一次“最终目标高度”（此时已进入编辑态）
        val inputHeight = ViewHeightMeasurer.measureHeight(editInput)
        // No chips means no tag area; otherwise the chips' measured height plus dp_24_5 of spacing
        // is reserved.
        val tagHeight = if (tagChipGroup?.chipCount == 0) {
            0
        } else {
            ViewHeightMeasurer.measureHeightAtMost(tagChipGroup, Int.MAX_VALUE) +
                    resources.getDimensionPixelSize(BaseR.dimen.dp_24_5)
        }
        val topHeight = linearTop?.height ?: 0
        //线性布局各项总高度即最终总高度
        val targetHeight =
            topHeight + inputHeight + tagHeight + resources.getDimensionPixelSize(BaseR.dimen.dp_30)
        LogUtils2.logDebug(
            TAG,
            "enterEditMode: isClickStylization = $isClickStylization, topHeight = $topHeight, inputHeight = $inputHeight, tagHeight = $tagHeight, maxPanelHeight = ${maxPanelHeight}"
        )
        panelHelper?.setBottomPadding(panelContainer?.measuredHeight ?: 0)
        panelHelper?.setBottomInset(maxPanelHeight)
        // The toolbar's height from its last layout is where its shrink to 0 starts.
        val bottomToolbarContainerTargetHeight = bottomToolbarContainer?.height ?: 0
        //执行动画
        ExpandCloseAnimator.animateExpandClose(
            linearInput,
            bottomToolbarContainer,
            ExpandAnimationParams(
                expandCurrHeight = topHeight,
                expandTargetHeight = targetHeight,
                closeCurrHeight = bottomToolbarContainerTargetHeight,
                closeTargetHeight = 0
            ),
        ) {
            // The trailing block hides the toolbar and, for the style entry, opens the popup 80 ms
            // later.
            bottomToolbarContainer?.visibility = GONE
            if (isClickStylization == true) {
                //打开模板弹窗
                postDelayed({ showTemplatePopup() }, 80)
            }
        }
        // 非“点风格”入口：直接输入场景，弹出键盘
        if (isClickStylization == false) {
            // Focus and a caret at the end come before the keyboard request, so typing appends to
            // the existing text.
            editInput?.requestFocus()
            editInput?.let { it.setSelection(it.text?.length ?: 0) }
            showSoftKeyboard()
        }
    }

    /**
     * 退出编辑模式
     */
    private fun exitEditMode() {
        //取消编辑
        viewModel?.taskListLive?.value?.forEach {
            // Every task in the view model's list is told to exit edit mode, not only taskData.
            it.prompt?.exitEditModel()
        }
        bottomToolbarContainer?.visibility = VISIBLE
        // The toolbar grows from 0 to this measured height while linearInput shrinks from its
        // measured height to originalHeight; exitDirectEditMode then restores the collapsed views.
        val targetHeight = ViewHeightMeasurer.measureHeight(bottomToolbarContainer)
        LogUtils2.logDebug(TAG, "exitEditMode: targetHeight = $targetHeight")
        ExpandCloseAnimator.animateExpandClose(
            bottomToolbarContainer,
            linearInput,
            ExpandAnimationParams(
                expandCurrHeight = 0,
                expandTargetHeight = targetHeight,
                closeCurrHeight = linearInput?.measuredHeight ?: 0,
                closeTargetHeight = originalHeight,
            )
        ) {
            // 收起后退出编辑态
            exitDirectEditMode()
        }
    }

    /**
     * One TouchFeedback per view is captured by the listener; DOWN presses it, UP or CANCEL
     * releases it, and MOVE leaves it unchanged.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindPressFeedback(v: View?) {
        if (v == null) return
        val feedback = TouchFeedback(v)
        v.setOnTouchListener { _, me ->
            when (me?.action) {
                MotionEvent.ACTION_DOWN -> feedback.setPressed(true)
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> feedback.setPressed(false)
            } // 不拦截，继续传给 click
            false
        }
    }

    /**
     * Puts the view in its collapsed state: field, exit icon, tags and divider hidden, toolbar
     * shown.
     */
    private fun initView() {
        ivExit?.visibility = GONE
        editInput?.visibility = GONE
        // The field uses a custom text-selection action mode.
        editInput?.let { it.customSelectionActionModeCallback = SelectionActionModeCallback(it) }
        tagContainer?.visibility = GONE
        divider?.visibility = GONE
        bottomToolbarContainer?.visibility = VISIBLE

        //大于三行时，显示滚动条
        editInput?.let { input ->
            if (input.lineHeight == 0) {
                // When lineHeight is 0 the cap falls back to three lines; otherwise the max height
                // is three lines plus padding, e.g. lineHeight 40 with padding 8 and 8 gives 136
                // px.
                input.maxLines = 3
            } else {
                input.maxHeight = input.lineHeight * 3 +
                        input.paddingBottom + input.paddingTop
            }
        }

        // 按压反馈
        bindPressFeedback(tvStyle)
        bindPressFeedback(ivExit)

        updateMaskBackground()

        // 确保在 initView 调用后再获取 height，避免初始为 0
        post {
            // Posted so the read happens after the first layout pass has given linearInput a
            // height.
            originalHeight = linearInput?.height ?: 0
            LogUtils2.logDebug(TAG, "initView: originalHeight = $originalHeight")
        }
    }

    /**
     * RTL swaps the two gradient drawables between the masks. It is called only from initView, so
     * the direction is read once.
     */
    private fun updateMaskBackground() {
        if (DeviceUtils.isRtlLayout()) {
            fixedLeftMask?.setBackgroundResource(BaseR.drawable.right_gradient_background)
            fixedRightMask?.setBackgroundResource(BaseR.drawable.left_gradient_background)
        } else {
            fixedLeftMask?.setBackgroundResource(BaseR.drawable.left_gradient_background)
            fixedRightMask?.setBackgroundResource(BaseR.drawable.right_gradient_background)
        }

    }

    /**
     * Both the input method being active and the field holding focus are required; callers use
     * this to decide whether to wait for the keyboard to hide.
     */
    private fun isImeActiveWithFocus(): Boolean {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val imeActive = (imm?.isActive == true)
        return imeActive && editInput?.hasFocus() == true

    }

    private fun showSoftKeyboard() {
        // SHOW_IMPLICIT marks the request as implicit rather than forced by the user.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editInput, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The first menu entry is built from the choose-template title; each later entry is one
     * template, in the view model's order, checked when its id equals inputTemplateId, or
     * templateId when that is null. Because the orders match, position minus one is the template
     * index.
     */
    private fun showTemplatePopup() {
        val menuList = ArrayList<q_2>()
        val currTemplateId = taskData?.prompt?.inputTemplateId ?: taskData?.prompt?.templateId
        // 标题项（类型 3）
        menuList.add(
            q_2.a_2()
                .I(
                    this.context.resources.getString(BaseR.string.stylization_choose_template_title)
                )
                .F(3)
                .x()
        )
        viewModel?.templates?.value?.forEach {
            val checked = currTemplateId != null && currTemplateId == it.templateId
            menuList.add(
                q_2
                    .a_2()
                    .I(it.templateName)
                    .D(checked)
                    .x()
            )
        }

        val popupList = f_2(this.context)
        popupList.l0(menuList)

        // On dismiss the button drops the forced highlight and shows the look the current ids call
        // for.
        popupList.setOnDismissListener {
            setStyleButton()
        }

        // Position 0 is ignored; position n picks templates[n-1]. Only inputTemplateId changes, so
        // with templateId 5, picking id 7 makes the button show 7 highlighted after dismiss.
        popupList.p0 { _, _, position, _ ->
            val realIndex = position - 1
            if (realIndex < 0) return@p0
            val list = viewModel?.templates?.value ?: return@p0
            taskData?.prompt?.inputTemplateId = list[realIndex].templateId
            popupList.dismiss()

            refreshGenerateButton()

        }
        popupList.u0(tvStyle)
        // Forces the highlighted look for as long as the popup is open.
        setStyleButton(true)
    }

    /**
     * 判断当前位置是否在词边界或标点后
     */
    private fun isSeparator(c: Char?): Boolean =
        c == null || c.isWhitespace() || CharUtils.isPunctuation(c)

    /**
     * Current text length, 0 when the field is absent.
     */
    private fun getTextLength(): Int = editInput?.text?.toString()?.length ?: 0

    /**
     * 添加 tag
     */
    private fun insertTag(tagText: String) {
        // Tags get a leading comma when the char before the cursor is not a separator. At
        // position 0, `textBeforeCursor` is "", the previous char is null and counts as a separator.
        // Example: "cat" with the cursor at 3 plus tag "dog" gives "cat,dog,". With the cursor at
        // 1 it gives "c,dog,at".
        val cursorPos = editInput?.selectionStart ?: 0
        // The whole text is replaced via setText, so the watcher runs and trims anything past 300
        // characters.
        val spannableText = SpannableStringBuilder(editInput?.text)
        val toInsert: String
        // The trim drops trailing spaces, so a space does not count as a separator: "cat " with
        // the cursor at 4 plus "dog" gives "cat ,dog,".
        val textBeforeCursor = if (cursorPos > 0) {
            this.editInput?.text?.subSequence(0, cursorPos)?.toString()?.trim()
        } else {
            ""
        }
        toInsert = buildTagText(textBeforeCursor, tagText)
        spannableText.insert(cursorPos, toInsert)
        val newPos = cursorPos + toInsert.length
        this.editInput?.setText(spannableText)
        this.editInput?.post {
            // The caret is capped because the watcher may have trimmed the text. At length 296,
            // tag "dog" inserts ",dog," (5 chars), newPos 301, text trimmed to 300, caret 300.
            if (newPos > 300) {
                this.editInput?.setSelection(300)
            } else {
                this.editInput?.setSelection(newPos)
            }
        }
    }

    /**
     * An empty tag is returned unchanged. A tag ending in a Chinese character gets a full-width
     * comma instead of ",".
     */
    private fun buildTagText(textBeforeCursor: String?, tagText: String): String {
        val prevChar = textBeforeCursor?.lastOrNull()
        val lastChar = tagText.lastOrNull() ?: return tagText
        return when {
            isSeparator(prevChar) -> {
                if (CharUtils.isChinese(lastChar)) {
                    "$tagText，"
                } else {
                    "$tagText,"
                }
            }

            else -> if (CharUtils.isChinese(lastChar)) {
                "，$tagText，"
            } else {
                ",$tagText,"
            }
        }
    }

    /**
     * Hides the keyboard, zeroes this view's bottom padding and removes inset handling; bindPanel
     * must be called again to restore it.
     */
    fun resetEditState() {
        val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editInput?.windowToken, 0)
        // 重置内边距
        this.setPadding(paddingLeft, paddingTop, paddingRight, 0)
        // 清除所有回调
        clearInsetsCallbacks()
    }

    /**
     * 清除所有回调
     */
    private fun clearInsetsCallbacks() {
        // With the helper gone, the padding and inset calls made in edit mode do nothing.
        panelHelper = null
        setWindowInsetsAnimationCallback(null)
        setOnApplyWindowInsetsListener(null)
    }

    /**
     * 绑定面板容器
     */
    fun bindPanel(panelContainer: View, aiSignTvHeight: Int) {
        // The container may not be measured yet, so the padding set below can be 0;
        // enterDirectEditMode reads measuredHeight again later.
        this.panelContainer = panelContainer

        //监听根布局的键盘偏移
        panelHelper = RootViewDeferringInsetsCallback(aiSignTvHeight, panelContainer)
        // 设置面板默认 padding
        panelHelper?.setBottomPadding(this.panelContainer?.measuredHeight ?: 0)

        // The same helper serves as both the insets animation callback and the apply-insets
        // listener on this view; the field gets its own ImeFocusCallback.
        panelHelper?.let { helper ->
            setWindowInsetsAnimationCallback(helper)
            setOnApplyWindowInsetsListener(helper)
        }

        editInput?.apply {
            setWindowInsetsAnimationCallback(
                ImeFocusCallback(this)
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Only the keyboard is hidden; the edit state and the flags are left as they are.
        super.onConfigurationChanged(newConfig)
        this.hideSoftKeyboard()
    }

    /**
     * 设置编辑模式回调
     */
    fun setEditModeCallback(editModeExitCallback: (isEditing: Boolean) -> Unit) {
        this.editModeCallback = editModeExitCallback
    }

    /**
     * Re-renders everything from the task; it is called by the owner and again on each direct
     * enter or exit.
     */
    fun setInputData(taskData: StylizationTask?) {
        this.taskData = taskData

        setStyleButton()
        tvInput?.text = taskData?.prompt?.prompt
        // setText triggers the watcher, so inputTxt becomes the shown text: a null inputTxt takes
        // the prompt, and if both are null it becomes "".
        editInput?.setText(taskData?.prompt?.inputTxt ?: taskData?.prompt?.prompt)
        // 陈列筛选后的组合标签
        tagList.clear()
        // Keeps recommended prompts not already in inputTagList, in their order and compared by
        // equality. For recommendations [a, b, c] with [b] chosen, chips a and c are shown.
        taskData?.recommendPrompts?.forEach {
            val existed =
                taskData.prompt?.inputTagList?.firstOrNull { selectedTag -> selectedTag == it }
            if (existed == null) {
                tagList.add(it)
            }
        }
        // Chips are cleared first so repeated calls don't duplicate them. An empty list hides the
        // container; showing it is left to enterDirectEditMode.
        tagChipGroup?.removeAllViews()
        if (tagList.isEmpty()) {
            tagContainer?.visibility = GONE
        } else {
            for (tagText in tagList) {
                val layoutChip =
                    LayoutInflater.from(context).inflate(
                        R.layout.tag_chip_item,
                        tagChipGroup, false
                    ) as COUIChip
                layoutChip.text = tagText
                tagChipGroup?.n(layoutChip, false)
                //点击添加 Chip 到文本
                layoutChip.setOnClickListener {
                    if (CommonUtils.isDuplicateClick()) {
                        return@setOnClickListener
                    }
                    // The check is strict and ignores the added commas: at 290 characters a
                    // 10-character tag is refused with a toast; longer inserts are trimmed by the
                    // watcher.
                    if (getTextLength() + tagText.length < 300) {
                        tagChipGroup?.R(layoutChip)
                        insertTag(tagText)
                        // The chosen tag is recorded so the next setInputData leaves it out; the
                        // list is created on the first pick.
                        val chipInputTagList = taskData?.prompt?.inputTagList
                        if (chipInputTagList == null) {
                            taskData?.prompt?.inputTagList = arrayListOf(tagText)
                        } else {
                            chipInputTagList.add(tagText)
                        }

                        this.tagClickCallback?.invoke()

                        // Once the last chip is gone, the container and divider are hidden.
                        if (tagChipGroup?.chipCount == 0) {
                            this@StylizationInputView.tagContainer?.visibility = GONE
                            this@StylizationInputView.divider?.visibility = GONE
                        }
                    } else {
                        ToastUtils.showText(
                            this@StylizationInputView.resources.getQuantityString(
                                BaseR.plurals.max_input_count,
                                300,
                                300
                            )
                        )
                    }
                }
            }
        }
    }

    fun setOnGenerateClickListener(listener: () -> Unit) {
        this.generateClickListener = listener
    }

    /**
     * Picks one of three looks: highlighted, normal while editing, or disabled while collapsed.
     * Ids not found among the templates resolve to null.
     */
    fun setStyleButton(popupIsShow: Boolean = false) {
        val inputTemplateItem =
            taskData?.prompt?.inputTemplateId?.let { inputTemplateId ->
                viewModel?.templates?.value?.firstOrNull { it.templateId == inputTemplateId }
            }

        val currTemplateItem =
            taskData?.prompt?.templateId?.let { currTemplateId ->
                viewModel?.templates?.value?.firstOrNull { it.templateId == currTemplateId }
            }
        val isEditing = viewModel?.isEditing == true
        LogUtils2.logDebug(
            TAG,
            "setStyleButton: inputTemplateItem=${inputTemplateItem?.templateId}, currTemplateId=${currTemplateItem?.templateId}"
        )

        // && binds tighter than ||: highlighted when the popup is open, or when inputTemplateId
        // resolves and differs from the resolved templateId. For ids 5 and 7 it is highlighted;
        // for 5 and 5 it is not.
        if (popupIsShow || inputTemplateItem != null && (currTemplateItem == null || inputTemplateItem.templateId != currTemplateItem.templateId)) {
            setStyleButtonSelected(inputTemplateItem, currTemplateItem)
        } else {
            if (isEditing) {
                setStyleButtonStyle(currTemplateItem)
            } else {
                setStyleButtonDisable(currTemplateItem)
            }
        }
    }

    /**
     * The collapsed look uses smaller metrics (dp_24 min height, dp_8/dp_4 padding) and shows the
     * name without a colored span, falling back to the choose-template title.
     */
    private fun setStyleButtonDisable(templateItem: StylizationTemplateItem?) {
        val tvStyle = tvStyle ?: return
        tvStyle.background = ContextCompat.getDrawable(
            tvStyle.context,
            R.drawable.stylization_pop_up_bg_disable
        )

        val nextDrawable = ContextCompat.getDrawable(
            tvStyle.context,
            R.drawable.stylization_pop_up_next_disable
        )
        nextDrawable?.setBounds(
            0,
            0,
            nextDrawable.intrinsicWidth,
            nextDrawable.intrinsicHeight
        )
        tvStyle.setCompoundDrawablesRelative(null, null, nextDrawable, null)
        tvStyle.setTextAppearance(R.style.StyleButtonStyleDisable)
        tvStyle.text = templateItem?.templateName
            ?: tvStyle.context.getString(BaseR.string.stylization_choose_template_title)

        tvStyle.minHeight = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_24)
        val padding = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_8)
        val verticalPadding = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_4)
        tvStyle.setPadding(
            padding,
            verticalPadding,
            padding,
            verticalPadding
        )
    }

    /**
     * The chosen template's name is preferred over the current one; with neither, the title string
     * is shown.
     */
    private fun setStyleButtonSelected(
        inputTemplateItem: StylizationTemplateItem?,
        templateItem: StylizationTemplateItem?
    ) {
        val tvStyle = tvStyle ?: return
        tvStyle.background = ContextCompat.getDrawable(
            tvStyle.context,
            R.drawable.stylization_pop_up_bg_pressed
        )

        val nextDrawable = ContextCompat.getDrawable(
            tvStyle.context,
            R.drawable.stylization_pop_up_next_pressed
        )

        nextDrawable?.setBounds(
            0,
            0,
            nextDrawable.intrinsicWidth,
            nextDrawable.intrinsicHeight
        )

        tvStyle.setCompoundDrawablesRelative(null, null, nextDrawable, null)
        tvStyle.setTextAppearance(R.style.StyleButtonStyleSelected)
        val inputName = inputTemplateItem?.templateName
        val name = templateItem?.templateName
        if (inputName == null && name == null) {
            tvStyle.text =
                tvStyle.context.getString(BaseR.string.stylization_choose_template_title)
        } else {
            val newName = inputName ?: name ?: ""
            val fullString = tvStyle.context.getString(BaseR.string.stylization_template, newName)
            val spannable = SpannableString(fullString)

            // The span assumes the name ends the formatted string: for "Style: Oil" and "Oil",
            // start 7 and end 10.
            val start = fullString.length - newName.length
            val end = start + newName.length

            val color = tvStyle.context.getColor(SupportR.color.coui_color_label_primary)
            spannable.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvStyle.text = spannable
        }

        tvStyle.minHeight = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_28)
        val padding = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_10)
        val vertical = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_6)
        tvStyle.setPadding(padding, vertical, padding, vertical)
    }

    /**
     * The editing look colors the current template's name with the secondary label color.
     */
    private fun setStyleButtonStyle(currTemplateItem: StylizationTemplateItem?) {
        val tvStyle = tvStyle ?: return
        tvStyle.background = ContextCompat.getDrawable(
            tvStyle.context,
            R.drawable.stylization_pop_up_bg
        )
        val nextDrawable = ContextCompat.getDrawable(
            tvStyle.context,
            R.drawable.stylization_pop_up_next
        )
        nextDrawable?.setBounds(
            0,
            0,
            nextDrawable.intrinsicWidth,
            nextDrawable.intrinsicHeight
        )
        tvStyle.setCompoundDrawablesRelative(null, null, nextDrawable, null)
        tvStyle.setTextAppearance(R.style.StyleButtonStyle)
        if (currTemplateItem != null) {
            val name = currTemplateItem.templateName
            val fullString = tvStyle.context.getString(BaseR.string.stylization_template, name)
            val spannable = SpannableString(fullString)
            val start = fullString.length - name.length
            val end = fullString.length

            val color = tvStyle.context.getColor(SupportR.color.coui_color_label_secondary)
            spannable.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvStyle.text = spannable
        } else {
            // Without a template the text is a plain string, so the color is set on the whole
            // view.
            tvStyle.setTextColor(tvStyle.context.getColor(SupportR.color.coui_color_label_secondary))
            tvStyle.text = tvStyle.context
                .getString(BaseR.string.stylization_choose_template_title)
        }

        tvStyle.minHeight = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_28)
        val paddingHorizontal = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_10)
        val paddingVertical = tvStyle.resources.getDimensionPixelSize(BaseR.dimen.dp_6)
        tvStyle.setPadding(
            paddingHorizontal,
            paddingVertical,
            paddingHorizontal,
            paddingVertical
        )
    }

    /**
     * 设置标签点击回调
     */
    fun setTagClickCallback(tagItemClickCallback: () -> Unit) {
        this.tagClickCallback = tagItemClickCallback
    }

    /**
     * Without a view model, template lookups find nothing, the popup shows only its first entry,
     * and flag writes do nothing.
     */
    fun setViewModel(viewModel: StylizationGenerateViewModel) {
        this.viewModel = viewModel
    }

    /**
     * 直接进入编辑状态（跳过高度动画与弹窗）
     */
    fun enterDirectEditMode() {
        // 基础可视状态
        tvInput?.visibility = INVISIBLE
        // The prompt label above stays in the layout as invisible, so the top row keeps its size
        // while the field appears.
        ivExit?.visibility = VISIBLE
        editInput?.visibility = VISIBLE
        // Tag 区
        if (tagChipGroup?.chipCount == 0) {
            tagContainer?.visibility = GONE
            divider?.visibility = GONE
        } else {
            tagContainer?.visibility = VISIBLE
            divider?.visibility = VISIBLE
        }
        // 底部工具栏与生成按钮
        bottomToolbarContainer?.visibility = GONE
        // The edit look uses the primary label color and sp_14; exitDirectEditMode restores the
        // card color and sp_12.
        generateBtn?.apply {
            setDrawableColor(ContextCompat.getColor(context, SupportR.color.coui_color_label_primary))
            setTextColor(
                ContextCompat.getColor(
                    context,
                    BaseR.color.dark_button_light_text
                )
            )
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(BaseR.dimen.sp_14).toFloat()
            )
        }
        // 顶部内边距
        linearTop?.let {
            val pad = it.resources.getDimensionPixelSize(BaseR.dimen.dp_12)
            it.setPadding(pad, pad, pad, pad)
        }
        // Rebuilds the chips and resets the field text from the task before notifying the owner.
        setInputData(taskData)
        // 回调
        editModeCallback?.invoke(true)

        // 设置面板默认 padding
        panelHelper?.setBottomPadding(panelContainer?.measuredHeight ?: 0)

        // The log reads the values back from the helper; both are null when bindPanel has not run.
        panelHelper?.setBottomInset(maxPanelHeight)

        val currentPanelHeight = panelHelper?.getBottomPadding()
        val maxPanelHeight = panelHelper?.getBottomInset()
        LogUtils2.logDebug(
            TAG,
            "directEnterEditMode: currentPanelHeight = $currentPanelHeight, maxPanelHeight = $maxPanelHeight"
        )
    }

    /**
     * Restores the collapsed state without animation; it is also the final step of exitEditMode.
     */
    fun exitDirectEditMode() {
        LogUtils2.logDebug(TAG, "directExitEditMode")
        // 重置状态
        viewModel?.isEditing = false
        viewModel?.isGenerating = false
        // 视图恢复
        bottomToolbarContainer?.visibility = VISIBLE
        tvInput?.visibility = VISIBLE
        ivExit?.visibility = GONE
        editInput?.visibility = GONE
        tagContainer?.visibility = GONE
        divider?.visibility = GONE
        generateBtn?.apply {
            setDrawableColor(ContextCompat.getColor(context, SupportR.color.coui_color_card))
            setTextColor(
                ContextCompat.getColor(
                    context,
                    SupportR.color.coui_color_label_primary
                )
            )
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(BaseR.dimen.sp_12).toFloat()
            )
        }
        // Both heights go back to WRAP_CONTENT so the views size to their content after any fixed
        // height; the cast requires MarginLayoutParams.
        bottomToolbarContainer?.let {
            val bottomLp = it.layoutParams as ViewGroup.MarginLayoutParams
            bottomLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = bottomLp
        }
        linearInput?.let {
            val bottomLp = it.layoutParams as ViewGroup.MarginLayoutParams
            bottomLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = bottomLp
        }

        // 重置内边距
        linearTop?.let {
            val pad = it.resources.getDimensionPixelSize(BaseR.dimen.dp_8)
            it.setPadding(pad, pad, pad, pad)
        }

        //取消编辑
        viewModel?.taskListLive?.value?.forEach {
            // Done here as well so direct callers get the same reset; setInputData then re-renders
            // from the restored prompt data.
            it.prompt?.exitEditModel()
        }
        setInputData(taskData)
        // 回调
        editModeCallback?.invoke(false)
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard() {
        // The window token is null when the field is missing, which the call receives as is.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editInput?.windowToken, 0)
    }
}
