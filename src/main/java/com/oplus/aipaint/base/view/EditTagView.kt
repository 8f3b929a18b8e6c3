/*
 * Implements a prompt input bar with two states: a collapsed single-line state, where the prompt
 * set by setInputText is shown ellipsized, and an editing state with up to three lines, the expand
 * toggle and a horizontal row of recommended tags. Focusing the field enters editing through
 * toggleEditMode. Tapping the toggle leaves editing, restores the full tag list and redraws the
 * stored prompt, which drops typed changes. A TextWatcher caps input at MAX_INPUT_LENGTH, keeps
 * the user's full text in currentText, and enables the generate button only when the input differs
 * from both the stored prompt and the ellipsized display string. Tapping a recommended tag removes
 * it from the row and inserts it at the cursor with comma separators.
 */
package com.oplus.aipaint.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.button.COUIButton
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.widget.DispatchEditText
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.CharUtils
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.NetworkUtil
import darkmode.DarkModeUtils

/**
 * The two-argument form that JvmOverloads generates is the constructor used when the view is
 * inflated from a layout.
 */
class EditTagView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : MaxHeightLinearLayout(context, attrs) {

    companion object {
        private const val TAG = "EditTagView"
        /**
         * Counted in UTF-16 chars, as String.length counts them. It is enforced in
         * afterTextChanged and checked before a tag insert in onTagRemove, and it is also passed
         * as the plural quantity for the limit toast.
         */
        private const val MAX_INPUT_LENGTH = 300
    }

    // 原始文本内容
    private var originalText: SpannableStringBuilder? = null
    // 设置的提示词文本
    private var spannableText: SpannableStringBuilder? = null
    // 标识当前是否处于编辑状态
    private var isEditing = false
    // 生成按钮点击监听器
    private var onGenerateClickListener: (() -> Unit)? = null
    // 存储标签列表
    private var tags: List<String>? = null
    // 标识是否生成成功
    private var isGenerateSuccess = false
    // 标签点击回调
    private var tagClickCallback: (() -> Unit)? = null
    // 编辑模式退出回调
    private var editModeExitCallback: (() -> Unit)? = null
    // 视图的初始高度
    private var originalHeight = 0
    // 标签适配器
    private var tagAdapter: ImageTagAdapter? = null
    // 当前推荐提示词
    private val recommendPrompts: MutableList<String> = ArrayList()
    // 当前完整文本
    private var currentText: String = ""

    //输入框容器
    private val inputContainer: RelativeLayout
    //展开/收起图标
    private val expandToggle: ImageView
    //输入框
    private val editText: DispatchEditText
    //标签容器
    private val tagContainer: View
    //标签RecyclerView
    private val tagRecyclerView: RecyclerView
    //生成按钮
    private val generateButton: COUIButton
    //分割线
    private val divider: View
    //左侧渐变遮罩
    private val leftMask: View
    //右侧渐变遮罩
    private val rightMask: View

    /**
     * The children are looked up first because the listeners, resetToCollapsed and updateUI below
     * all read their layout params or state.
     */
    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_edit_tag, this)
        inputContainer = findViewById<RelativeLayout>(R.id.input_container)
        expandToggle = findViewById<ImageView>(R.id.expand_toggle)
        editText = findViewById<DispatchEditText>(R.id.edit_text)
        tagContainer = findViewById<View>(R.id.tag_container)
        tagRecyclerView = findViewById<RecyclerView>(R.id.tagRV)
        generateButton = findViewById<COUIButton>(R.id.generate_btn)
        divider = findViewById<View>(R.id.divider)
        leftMask = findViewById<View>(R.id.fixed_left_mask)
        rightMask = findViewById<View>(R.id.fixed_right_mask)

        // 设置输入框焦点变化监听器
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !isEditing) {
                // Only gaining focus while collapsed enters editing. Losing focus does nothing
                // here; the toggle click is what leaves editing.
                LogUtils2.logDebug(TAG, "onFocusChangeListener: toggleEditMode")
                toggleEditMode()
            }
        }

        // 设置展开/收起图标点击事件
        expandToggle.setOnClickListener {
            // The toggle tap leaves editing directly rather than through toggleEditMode. The
            // button is disabled here, and triggerTextRedraw at the end disables it again after
            // its posted redraw.
            if (generateButton.isEnabled) {
                generateButton.isEnabled = false
                LogUtils2.logDebug(TAG, "setOnClickListener: isEnabled = false")
            }
            // Passing tags as both arguments refills recommendPrompts with the full list, so tags
            // that were moved into the text reappear in the row. isEditing is still true at this
            // point, so showRecommendTags shows the row, and the next call hides it again.
            tags?.let {
                showRecommendTags(it, it)
            }
            updateBottomViewVisibility(false)
            expandToggle.visibility = View.GONE
            val params = editText.layoutParams as RelativeLayout.LayoutParams
            editText.setTextColor(resources.getColor(R.color.edit_text_default_color, null))
            // 设置编辑框的外边距
            params.marginStart = resources.getDimension(R.dimen.dp_12).toInt()
            editText.layoutParams = params
            LogUtils2.logError(TAG, "setOnClickListener: editTextLayoutParams.marginStart = ${params.marginStart}")
            // Focus is cleared before isEditing is reset. The focus listener reacts only to
            // gaining focus, so this does not re-enter editing.
            editText.clearFocus()
            isEditing = false
            inputContainer.setBackgroundResource(R.drawable.bg_input_container_normal)
            editModeExitCallback?.invoke()
            // 显示省略号
            editText.isSingleLine = true
            // Replaces currentText with the stored prompt and redraws it ellipsized in single-line
            // mode, so text typed during editing is dropped.
            triggerTextRedraw(true)
        }

        editText.setTopHint(context.getString(R.string.stylization_prompt_hint))

        // 设置编辑框文本变化监听器
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Also fires for programmatic setText calls: from ellipsizeText, insertTag,
            // setInputText, toggleEditMode and the truncation just below.
            override fun afterTextChanged(s: Editable?) {
                // 获取当前输入的文本
                var currentInput = s?.toString() ?: ""
                // 检查文本长度是否超过最大限制
                if (currentInput.length > MAX_INPUT_LENGTH) {
                    // Example: pasting up to 305 chars keeps the first 300. The setText re-enters
                    // this watcher with a 300-char string, which passes the check, and the cursor
                    // lands at the end.
                    val toast = resources.getQuantityString(R.plurals.max_input_count, MAX_INPUT_LENGTH, MAX_INPUT_LENGTH)
                    ToastUtils.show(toast)
                    currentInput = currentInput.substring(0, MAX_INPUT_LENGTH)
                    editText.setText(currentInput)
                    editText.setSelection(MAX_INPUT_LENGTH)
                }
                // The ellipsized string that ellipsizeText writes equals displayText, so it is not
                // taken as user input. Any other text ending in the ellipsis character is skipped
                // as well, so currentText keeps the last full text.
                if (displayText != currentInput && !currentInput.endsWith("…")) {
                    currentText = currentInput
                }
                val expectText = spannableText?.toString() ?: ""
                // 当前输入内容与期望内容不一致，并且当前输入内容与显示内容不一致，启用生成按钮
                if (currentInput != expectText && displayText != currentInput && currentInput.isNotEmpty() && !generateButton.isEnabled) {
                    LogUtils2.logDebug(TAG, "afterTextChanged: isEnabled = true")
                    generateButton.isEnabled = true
                } else if ((currentInput == expectText || currentInput.isEmpty()) && generateButton.isEnabled) {
                    LogUtils2.logDebug(TAG, "afterTextChanged: isEnabled = false")
                    generateButton.isEnabled = false
                }
            }
        })

        // 设置生成按钮点击事件
        generateButton.setOnClickListener {
            // Without a network connection only a toast is shown. With no listener set, the tap
            // does nothing further.
            if (!NetworkUtil.isNetworkConnected()) {
                ToastUtils.showToast(R.string.network_error_title)
                return@setOnClickListener
            }
            onGenerateClickListener?.invoke()
        }

        // 重置为折叠状态
        resetToCollapsed()
        // 更新UI显示
        updateUI()
        // 更新渐变和箭头
        updateGradientAndArrow()
        // 初始化原始高度
        if (originalHeight == 0) {
            // Records the measured height after the first layout pass and removes itself, so it
            // runs once. Until then originalHeight is 0, and setOriginalHeight can overwrite the
            // value at any time.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    originalHeight = measuredHeight
                    LogUtils2.logDebug(TAG, "initOriginalHeight:$originalHeight")
                }
            })
        }
    }

    /**
     * 判断是否为分隔符（空格、标点符号）
     * @param char 要判断的字符
     * @return 如果是分隔符返回true，否则返回false
     */
    private fun isSeparatorChar(char: Char?): Boolean {
        // null counts as a separator, so buildTagText gives a tag inserted into empty text, or at
        // a mid-text cursor, no leading comma.
        return char == null || char.isWhitespace() || CharUtils.isPunctuation(char)
    }

    /**
     * 使编辑框无效化
     */
    private fun invalidateEditText() {
        editText.invalidate()
    }

    /**
     * 切换编辑模式
     */
    private fun toggleEditMode() {
        // Switches the layout by swapping RelativeLayout rules. Editing pins the button and the
        // field to the top, places the field after the toggle and adds top padding; collapsed
        // centers both vertically and removes that padding. The casts are safe-calls, so params of
        // another type are simply skipped.
        val editTextLayoutParams = editText.layoutParams as? RelativeLayout.LayoutParams
        val generateButtonLayoutParams = generateButton.layoutParams as? RelativeLayout.LayoutParams
        if (isEditing) {
            LogUtils2.logDebug(TAG, "toggleEditMode: exit edit mode")
            editText.clearFocus()
            // 显示省略号
            editText.isSingleLine = true
            generateButtonLayoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            generateButtonLayoutParams?.addRule(RelativeLayout.CENTER_VERTICAL)
            generateButtonLayoutParams?.marginEnd = context.resources.getDimensionPixelSize(R.dimen.dp_4)

            editTextLayoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            editTextLayoutParams?.removeRule(RelativeLayout.END_OF)
            editTextLayoutParams?.addRule(RelativeLayout.CENTER_VERTICAL)
            editText.layoutParams = editTextLayoutParams
            generateButton.layoutParams = generateButtonLayoutParams
            editText.gravity = Gravity.CENTER_VERTICAL
            expandToggle.visibility = View.GONE
            inputContainer.setPadding(
                inputContainer.paddingLeft,
                0,
                inputContainer.paddingRight,
                inputContainer.paddingBottom
            )
            updateBottomViewVisibility(false)
            hideKeyboard()
            // isEditing must be false before triggerTextRedraw(false); otherwise its guard would
            // return without redrawing.
            isEditing = false
            triggerTextRedraw(false)
            updateUI()
            inputContainer.requestLayout()
        } else {
            LogUtils2.logDebug(TAG, "toggleEditMode: enter edit mode")
            // Multi-line with at most three lines, so ellipsizeText, which needs single-line, does
            // nothing while editing.
            editText.isFocusable = true
            editText.isSingleLine = false
            editText.maxLines = 3
            generateButtonLayoutParams?.removeRule(RelativeLayout.CENTER_VERTICAL)
            generateButtonLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            generateButtonLayoutParams?.marginEnd = context.resources.getDimensionPixelSize(R.dimen.dp_12)

            editTextLayoutParams?.removeRule(RelativeLayout.CENTER_VERTICAL)
            editTextLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            editTextLayoutParams?.addRule(RelativeLayout.END_OF, R.id.expand_toggle)
            editText.layoutParams = editTextLayoutParams
            generateButton.layoutParams = generateButtonLayoutParams
            editText.gravity = Gravity.TOP
            expandToggle.visibility = View.VISIBLE
            inputContainer.setPadding(
                inputContainer.paddingLeft,
                inputContainer.context.resources.getDimensionPixelSize(R.dimen.dp_8),
                inputContainer.paddingRight,
                inputContainer.paddingBottom
            )
            // The tag row is shown only if some recommendations are left and tags is non-empty.
            updateBottomViewVisibility(recommendPrompts.isNotEmpty())
            // currentText holds the untruncated text (the stored prompt or the last typed text),
            // not the ellipsized display, so editing starts from the full string.
            editText.setText(currentText)
            invalidateEditText()
            isEditing = true
            // Called after isEditing is set so it applies the editing background, highlight color
            // and margin.
            updateUI()
            editText.requestFocus()
            // Puts the cursor at the end of the restored text.
            editText.setSelection(getTextLength())
            inputContainer.requestLayout()
        }
    }

    /**
     * 触发文本重新绘制
     */
    private fun triggerTextRedraw(requestEllipsize: Boolean) {
        // With requestEllipsize false, the redraw is skipped while editing, so a new prompt does
        // not overwrite text being edited. The toggle click passes true.
        LogUtils2.logDebug(TAG, "triggerTextRedraw: isEditing = $isEditing")
        if (!requestEllipsize && isEditing) {
            return
        }
        val input = spannableText?.toString() ?: ""
        // currentText is reset to the stored prompt synchronously, before the posted redraw.
        currentText = input
        // Deferred with post, so the field width is read later on the UI thread rather than in
        // this call. ellipsizeText still returns early if the field is not single-line at that
        // time.
        editText.post {
            ellipsizeText(editText, input)
            // The field now shows the stored prompt, so the button is turned off. The setText
            // inside ellipsizeText does not re-enable it because its text equals displayText.
            if (generateButton.isEnabled) {
                generateButton.isEnabled = false
                LogUtils2.logDebug(TAG, "triggerTextRedraw: isEnabled = false")
            }
        }
    }

    /**
     * 更新底部视图可见性
     * @param isVisible 是否显示底部视图
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateBottomViewVisibility(isVisible: Boolean) {
        // Showing needs both the caller's request and a non-empty tags list; recommendPrompts is
        // not checked here. The adapter is refreshed each time the row is shown.
        if (isVisible && !tags.isNullOrEmpty()) {
            divider.visibility = View.VISIBLE
            tagContainer.visibility = View.VISIBLE
            leftMask.visibility = View.VISIBLE
            rightMask.visibility = View.VISIBLE
            tagAdapter?.notifyDataSetChanged()
            LogUtils2.logDebug(TAG, "updateBottomViewVisibility: show")
        } else {
            divider.visibility = View.GONE
            tagContainer.visibility = View.GONE
            leftMask.visibility = View.GONE
            rightMask.visibility = View.GONE
            LogUtils2.logDebug(TAG, "updateBottomViewVisibility: hide")
        }
    }

    // 存储显示的文本
    private var displayText: String = ""

    /**
     * 处理文本省略号
     * @param editText 编辑框
     * @param originalText 原始文本
     */
    private fun ellipsizeText(editText: EditText, originalText: String) {
        // Does nothing in multi-line mode. Example: a 600 px wide field with 24 px padding on each
        // side leaves 552 px, and the text is cut at the end to fit that width in the field's
        // paint.
        if (!editText.isSingleLine) return
        val maxWidth = editText.width - editText.paddingLeft - editText.paddingRight
        // displayText is set before setText so that afterTextChanged recognizes the result and
        // does not store it in currentText.
        displayText = TextUtils.ellipsize(
            originalText, editText.paint, maxWidth.toFloat(), TextUtils.TruncateAt.END
        ).toString()
        editText.setText(displayText)
    }

    /**
     * 更新UI显示
     */
    private fun updateUI() {
        // Derives background, text color and start margin purely from isEditing, so it must run
        // after that flag changes. Editing uses a dp_10 margin and collapsed uses dp_12.
        val editTextLayoutParams = editText.layoutParams as RelativeLayout.LayoutParams
        if (isEditing) {
            // 设置输入框容器背景为编辑状态的背景
            inputContainer.setBackgroundResource(R.drawable.bg_input_container)
            // 设置编辑框文本颜色为高亮颜色
            editText.setTextColor(resources.getColor(R.color.edit_text_highlight_color, null))
            // 设置编辑框的外边距
            editTextLayoutParams.marginStart = resources.getDimension(R.dimen.dp_10).toInt()
        } else {
            // 设置输入框容器背景为普通状态的背景
            inputContainer.setBackgroundResource(R.drawable.bg_input_container_normal)
            // 设置编辑框文本颜色为默认颜色
            editText.setTextColor(resources.getColor(com.support.appcompat.R.color.coui_color_label_secondary, null))
            // 设置编辑框的外边距
            editTextLayoutParams.marginStart = resources.getDimension(R.dimen.dp_12).toInt()
        }
        LogUtils2.logError(TAG, "updateUI: editTextLayoutParams.marginStart = ${editTextLayoutParams.marginStart}")
        editText.layoutParams = editTextLayoutParams
    }

    /**
     * 获取当前编辑框的文本长度
     * @return 文本长度
     */
    private fun getTextLength(): Int {
        // Returns 0 when the Editable is null.
        return editText.text?.length ?: 0
    }

    /**
     * 构建标签文本
     * @param beforeText 光标前的文本
     * @param newTagText 新的标签文本
     * @return 构建后的标签文本
     */
    private fun buildTagText(beforeText: String?, newTagText: String): String {
        // previousChar is the last char before the cursor and nextChar is the tag's last char. The
        // tag's last char picks the comma: a full-width comma after a tag ending in a Chinese
        // character, an ASCII comma otherwise.
        val previousChar = beforeText?.lastOrNull()
        val nextChar = newTagText.lastOrNull()
        // An empty tag has no last char and is returned unchanged.
        if (nextChar != null) {
            // A leading comma is added only after a non-separator. Example: before text "a cat"
            // and tag "red" gives ",red,", while empty before text gives "red,".
            return if (!isSeparatorChar(previousChar)) {
                // 非分隔符情况
                // 标签以中文字符结尾
                if (CharUtils.isChinese(nextChar)) {
                    buildString {
                        append("，")
                        append(newTagText)
                        append("，")
                    }
                } else {
                    // 标签不以中文字符结尾
                    buildString {
                        append(",")
                        append(newTagText)
                        append(",")
                    }
                }
            } else {
                // 前面是分隔符情况
                // 标签以中文字符结尾
                if (CharUtils.isChinese(nextChar)) {
                    buildString {
                        append(newTagText)
                        append("，")
                    }
                } else {
                    buildString {
                        append(newTagText)
                        append(",")
                    }
                }
            }
        }
        return newTagText
    }

    /**
     * 插入标签
     * @param newTagText 新的标签文本
     */
    private fun insertTag(newTagText: String) {
        // beforeText is read only when the cursor is at the end. A mid-text cursor yields "",
        // which counts as following a separator. trim drops trailing whitespace, so "a cat " is
        // treated as ending in 't'.
        val start = editText.selectionStart
        val sb = SpannableStringBuilder(editText.text)
        val beforeText = if (start >= getTextLength()) {
            editText.text?.subSequence(0, start)?.toString()?.trim()
        } else {
            ""
        }
        val tagText = buildTagText(beforeText, newTagText)

        // Inserts into a copy and writes it back. The setText runs afterTextChanged, which
        // truncates anything past 300 chars.
        sb.insert(start, tagText)
        val newEnd = start + tagText.length
        editText.setText(sb);
        // The selection is posted and clamped to 300, because newEnd can exceed the truncated
        // length when the added separators push the text over the limit.
        editText.post {
            if (newEnd > MAX_INPUT_LENGTH) {
                editText.setSelection(MAX_INPUT_LENGTH)
            } else {
                editText.setSelection(newEnd)
            }
        }
    }

    /**
     * 更新渐变和箭头方向
     */
    private fun updateGradientAndArrow() {
        // In RTL the two gradient masks swap drawables and the toggle is rotated 180 degrees.
        if (DeviceUtils.isRtlLayout()) {
            leftMask.setBackgroundResource(R.drawable.right_gradient_background)
            rightMask.setBackgroundResource(R.drawable.left_gradient_background)
            expandToggle.rotation  = 180f
        } else {
            leftMask.setBackgroundResource(R.drawable.left_gradient_background)
            rightMask.setBackgroundResource(R.drawable.right_gradient_background)
            expandToggle.rotation  = 0f
        }
    }

    /**
     * 重置为折叠状态
     */
    private fun resetToCollapsed() {
        // Puts the field into the same collapsed layout as the exit branch of toggleEditMode,
        // without touching isEditing or the text.
        editText.clearFocus()
        editText.isSingleLine = true
        expandToggle.visibility = View.GONE
        tagContainer.visibility = View.GONE
        divider.visibility = View.GONE
        // If the params are not RelativeLayout params, this returns before the force-dark settings
        // and hideKeyboard.
        val editTextLayoutParams = editText.layoutParams as? RelativeLayout.LayoutParams ?: return
        editTextLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        editTextLayoutParams.removeRule(RelativeLayout.END_OF)
        editTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        editText.layoutParams = editTextLayoutParams
        editText.gravity = Gravity.CENTER_VERTICAL
        inputContainer.requestLayout()

        /**
         * 设置不允许深色模式
         */
        DarkModeUtils.setForceDarkAllowed(inputContainer, false)
        DarkModeUtils.setForceDarkAllowed(editText, false)
        DarkModeUtils.setForceDarkAllowed(tagContainer, false)
        DarkModeUtils.setForceDarkAllowed(tagRecyclerView, false)
        DarkModeUtils.setForceDarkAllowed(divider, false)
        DarkModeUtils.setForceDarkAllowed(expandToggle, false)

        // hideKeyboard needs only the field's window token, which is null before the view is
        // attached.
        hideKeyboard()
    }

    fun getCurrentEditData(): StylizationTaskPrompt {
        // Reads the field as it is. After a collapsed redraw this is the ellipsized displayText;
        // while editing it is the full typed text. The cast holds because the EditText's Editable
        // is Spannable.
        val editableText = editText.text as Spannable
        val stylizationTaskPrompt = StylizationTaskPrompt()
        stylizationTaskPrompt.prompt = editableText.toString()
        return stylizationTaskPrompt
    }

    /**
     * 编辑标签数据类
     */
    class EditTagData {
        var isGenerateEnabled: Boolean = false
        var isEditing: Boolean = false
        /**
         * Filled with copies in getEditTagData, so later changes to the view's lists do not reach
         * a snapshot.
         */
        val tags: MutableList<String> = ArrayList()
        val recommendPrompts: MutableList<String> = ArrayList()
        var spannableText: SpannableStringBuilder? = null
        var currentText: String? = null
    }

    /**
     * 获取编辑标签数据
     * @return 编辑标签数据对象
     */
    fun getEditTagData(): EditTagData {
        // Snapshots state for a caller: the flags, copied lists and both text fields.
        val data = EditTagData()
        data.isEditing = isEditing
        data.isGenerateEnabled = generateButton.isEnabled
        // 复制一份标签数据，避免修改原始数据
        tags?.let {
            data.tags.addAll(it)
        }
        data.recommendPrompts.addAll(recommendPrompts)
        // Shares the same builder instance instead of copying it.
        data.spannableText = spannableText
        data.currentText = currentText
        return data
    }

    /**
     * 设置编辑模式退出回调
     * @param editModeExitCallback 编辑模式退出回调
     */
    fun setEditModeExitCallback(editModeExitCallback: () -> Unit) {
        this.editModeExitCallback = editModeExitCallback
    }

    /**
     * 获取原始高度
     * @return 原始高度
     */
    fun getOriginalHeight(): Int {
        // Returns 0 until the first global layout has run, unless setOriginalHeight set it.
        return originalHeight
    }

    /**
     * 设置原始高度
     * @param height 原始高度
     */
    fun setOriginalHeight(height: Int) {
        originalHeight = height
    }

    /**
     * 设置编辑状态
     * @param editing 是否处于编辑状态
     */
    fun setEditing(editing: Boolean) {
        // Only the flag changes; layout, colors and the tag row are not updated here. setInputText
        // and showRecommendTags read this flag to decide what they do.
        isEditing = editing
    }

    /**
     * Stores the prompt as spannableText, which the watcher compares against, as originalText, and
     * as currentText.
     */
    fun setInputText(prompt: StylizationTaskPrompt) {
        val str = prompt.prompt
        val ss = SpannableString(str)
        spannableText = SpannableStringBuilder(ss)
        originalText = SpannableStringBuilder(ss)
        currentText = originalText.toString()
        // While editing, the full text replaces the field and the cursor moves to the end. The
        // watcher then sees text equal to the stored prompt and disables the button. Otherwise
        // triggerTextRedraw(false) shows the prompt ellipsized.
        if (isEditing) {
            editText.setText(ss)
            editText.setSelection(getTextLength())
        } else {
            triggerTextRedraw(false)
            LogUtils2.logDebug(TAG, "setInputText: isEnabled = false")
        }
    }

    /**
     * 设置生成成功状态
     * @param success 是否生成成功
     */
    fun setIsGenerateSuccess(success: Boolean) {
        isGenerateSuccess = success
    }

    /**
     * 设置生成按钮点击监听器
     * @param listener 点击监听器
     */
    fun setOnGenerateClickListener(listener: () -> Unit) {
        onGenerateClickListener = listener
    }

    /**
     * 设置标签点击回调
     * @param tagItemClickCallback 标签点击回调
     */
    fun setTagClickCallback(tagItemClickCallback: () -> Unit) {
        tagClickCallback = tagItemClickCallback
    }

    /**
     * 添加标签
     * @param tags 标签列表
     * @param currentPrompts 推荐提示词列表
     */
    fun showRecommendTags(tags: List<String>, currentPrompts: List<String>) {
        // Replaces recommendPrompts with currentPrompts. tags is kept separately because
        // updateBottomViewVisibility checks it and the toggle click restores from it.
        this.tags = tags
        recommendPrompts.clear()
        recommendPrompts.addAll(currentPrompts)
        LogUtils2.logDebug(TAG, "addTag: currentRecommendPrompts = ${recommendPrompts.size}")
        // An empty list hides the row and returns before a new adapter is made, so the previous
        // adapter stays attached.
        if (recommendPrompts.isEmpty()) {
            updateBottomViewVisibility(false)
            return
        }
        // A fresh adapter and horizontal layout manager are attached on every non-empty call.
        tagAdapter = ImageTagAdapter()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        tagRecyclerView.layoutManager = layoutManager
        tagRecyclerView.adapter = tagAdapter
        tagAdapter?.setData(recommendPrompts)
        tagAdapter?.setTagRemoveListener(object : ImageTagAdapter.TagRemoveListener {
            override fun onTagRemove(position: Int, tag: String) {
                // The room check counts only the tag's length, not the separators buildTagText
                // adds. Example: 290 chars plus a 9-char tag passes, since 299 is below 300.
                if (getTextLength() + tag.length < MAX_INPUT_LENGTH) {
                    // position indexes recommendPrompts, the list the adapter was given, so
                    // removing from both keeps them aligned.
                    recommendPrompts.removeAt(position)
                    tagAdapter?.removeItemAt(position)
                    if (recommendPrompts.isEmpty()) {
                        updateBottomViewVisibility(false)
                    }
                    // The tag is inserted at the cursor after it leaves the row, and then the
                    // caller's tag callback runs.
                    insertTag(newTagText = tag)
                    tagClickCallback?.invoke()
                } else {
                    val limitToast = resources.getQuantityString(R.plurals.max_input_count, MAX_INPUT_LENGTH, MAX_INPUT_LENGTH)
                    ToastUtils.show(limitToast)
                }
            }
        })
        // The row is shown only while editing; in the collapsed state it stays hidden until
        // toggleEditMode shows it.
        if (isEditing) {
            updateBottomViewVisibility(recommendPrompts.isNotEmpty())
        }
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the field's window token with no flags.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

}
