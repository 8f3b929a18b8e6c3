/*
 * A LinearLayout that inflates a loading card and drives its progress display. Callers store three
 * staged LoadingContent entries with setContents, then push status and percentage through
 * updateLoadingStatus, which picks a title and a detail text for the status, or a plural
 * estimated-time message instead. Detail changes go through showDetailContent: the first text
 * fades in, later texts slide out and back in, and a looping colour gradient can run over the text
 * once the entry animation ends. The fields currentStatus, currentContent and shimmerEnabled
 * decide whether an update animates, only toggles the gradient, or is skipped. Click listeners are
 * bound on attach and cleared on detach; a size or orientation change restarts the icon and the
 * background.
 */
package com.oplus.aipaint.base.widget

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.textview.COUITextView
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.vfxsdk.rsview.COERuntimeShaderView
import p2.CozRenderConfig
import kotlin.math.max

class LoadingView : LinearLayout {
    enum class BtnType {
        BTN_LATER_CHECK,
        BTN_STOP_GENERATE
    }

    interface ButtonClickListener {
        fun onBtnClick(type: BtnType)
    }

    companion object {
        private const val TAG = "LoadingView"

        /**
         * Five evenly spaced stops for the five shimmer colours: i / 4 gives 0, 0.25, 0.5, 0.75
         * and 1. coerceAtLeast(1) keeps the divisor above zero.
         */
        private val GRADIENT_POSITIONS: FloatArray =
            FloatArray(5) { i -> i.toFloat() / (5 - 1).coerceAtLeast(1) }
    }

    // --- 延迟初始化的核心 UI 组件 (View 挂载后必然非空) ---
    private lateinit var loadingFrame: GradientBorderLayout
    private lateinit var loadingIcon: LottieAnimationView
    private lateinit var statusTitle: COUITextView
    private lateinit var statusDetail: COUITextView
    private lateinit var statusPercentage: COUITextView

    // --- 延迟初始化的背景与按钮组件 ---
    private lateinit var cozBG: COERuntimeShaderView
    private lateinit var btnGroup: LinearLayout
    private lateinit var stopGenerate: COUIButton
    private lateinit var bgGenerate: COUIButton
    private lateinit var stopGenerateNote: COUITextView
    private lateinit var bgGenerateNote: COUIButton

    /**
     * Clicks are forwarded only while this is non-null.
     */
    private var btnClickListener: ButtonClickListener? = null
    /**
     * Compared in onConfigurationChanged to detect size or orientation changes, then replaced by
     * the new configuration.
     */
    private var lastConfig: Configuration? = null

    // 延迟 post 与动画状态
    private var pendingRunnable: Runnable? = null

    // 文字流光效果状态
    private var shimmerEnabled = false
    /**
     * Non-null only while the shimmer runs; showDetailContent checks for null to decide whether to
     * start it again.
     */
    private var shimmerAnimator: ValueAnimator? = null
    private var shimmerGradient: LinearGradient? = null

    // 详情文字切换时的位移距离
    private val slideOffset: Float =
        AppContextHolder.instance.getApplicationContext().resources.getDimension(R.dimen.dp_5)

    /**
     * Passed to the background shader as u_density.
     */
    private val density: Float = DeviceUtils.density

    // 状态与内容映射区
    private val statusContents = mutableMapOf<Int, LoadingContent>()
    /**
     * -1 means no status is shown yet, so the first updateLoadingStatus call with any other value
     * goes through showStatus.
     */
    private var currentStatus = -1
    /**
     * Empty means no detail is shown yet, which selects the fade-in path. The end actions compare
     * against it, so an animation for replaced text does not start the shimmer.
     */
    private var currentContent = ""
    /**
     * Reused on every frame and reset before each translation.
     */
    private val shimmerMatrix = Matrix()

    /**
     * 重置状态效果（必要的清环境操作）
     */
    fun reset() {
        // Clearing currentContent and currentStatus makes the next update behave as a first
        // display, with a fresh fade-in.
        stopAnimations()
        resetDetailStyle()
        shimmerEnabled = false
        currentContent = ""
        currentStatus = -1
    }

    /**
     * Every constructor calls initView, so the lateinit views are set before any other method
     * runs.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LogUtils2.logDebug(TAG, "initView")

        // 加载布局
        val view = LayoutInflater.from(context).inflate(R.layout.loading_view, this, true)

        // 获取各 UI 组件
        loadingFrame = view.findViewById(R.id.loading_frame)
        loadingIcon = view.findViewById(R.id.lottie_loading)
        cozBG = view.findViewById(R.id.effect_bg)
        statusTitle = view.findViewById(R.id.title)
        statusDetail = view.findViewById(R.id.content)
        btnGroup = view.findViewById(R.id.btn_group)
        statusPercentage = view.findViewById(R.id.percentage)
        stopGenerate = view.findViewById(R.id.stop_generate)
        bgGenerate = view.findViewById(R.id.bg_generate)
        stopGenerateNote = view.findViewById(R.id.stop_generate_note)
        bgGenerateNote = view.findViewById(R.id.bg_generate_note)

        // 记录初始配置
        lastConfig = resources.configuration

        // 设置加载框边框样式
        loadingFrame.setLoadingBorder(resources.getDimension(R.dimen.main_frame_radius))
        loadingFrame.setSmoothWeight(1.1f)

        // 按语言调整文字内边距
        updatePaddingForLocale()
    }

    /**
     * 统一重置文字样式（取消渐变 Shader，恢复正常颜色及图层类型）
     */
    private fun resetDetailStyle() {
        // 清理渐变 Shader
        statusDetail.paint.shader = null
        // The text returns to the theme's secondary label colour, which replaces the opaque white
        // that startShimmer sets.
        statusDetail.setTextColor(
            ContextCompat.getColor(
                context,
                com.support.appcompat.R.color.coui_color_label_secondary
            )
        )
        // The software layer is used only while the gradient is drawn; this returns the view to no
        // layer.
        statusDetail.setLayerType(LAYER_TYPE_NONE, null)
    }

    /**
     * Reapplies main_margin on the left, top and right but keeps the current bottom padding.
     */
    private fun applyFramePadding() {
        val dp = resources.getDimensionPixelSize(R.dimen.main_margin)
        loadingFrame.setPadding(dp, dp, dp, loadingFrame.paddingBottom)
    }

    /**
     * Runs on every startLoadingAnim, including after a size or orientation change. The corner
     * value comes from dp_19 and the density from DeviceUtils.
     */
    private fun initBgShader() {
        val cozConfig = CozRenderConfig(false, false, false, false)
        cozBG.d("loading_bg.coz", true, true, cozConfig)
        cozBG.g("u_corner", arrayOf(resources.getDimension(R.dimen.dp_19)))
        cozBG.g("u_density", arrayOf(density))
        cozBG.g("color_alpha", arrayOf(0.3f))
        cozBG.g("color_scale", arrayOf(0.28f))
    }

    /**
     * 首次显示详情文字：淡入并向上归位
     */
    private fun showDetail(content: String, useGradientShimmer: Boolean) {
        // Any running shimmer is stopped and the colour restored before the new text is set.
        stopAnimations()
        resetDetailStyle()
        // Set before the animation starts because the end action reads it.
        shimmerEnabled = useGradientShimmer
        statusDetail.text = content

        // The text starts transparent and slideOffset below its place, then rises into place over
        // 300 ms.
        statusDetail.alpha = 0f
        statusDetail.translationY = slideOffset

        statusDetail.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(300L)
            .withEndAction {
                // This check stops the end action of an older text from starting the shimmer after
                // a newer text has replaced it.
                if (shimmerEnabled && currentContent == content) {
                    startShimmer()
                }
            }
            .start()
    }

    /**
     * 文字流光效果：白色文字上循环平移彩色渐变
     * 使用 post 保证尺寸准确性
     */
    private fun startShimmer() {
        if (!shimmerEnabled) return
        // Posting defers the work until after layout, so the width read below reflects the final
        // size.
        statusDetail.post {
            // The shimmer may have been turned off between posting and running.
            if (!shimmerEnabled) return@post

            val content = statusDetail.text?.toString().orEmpty()
            if (content.isEmpty()) return@post

            // A previous animator is cancelled so two animators never drive the same text.
            shimmerAnimator?.cancel()
            shimmerAnimator = null
            // Example: a text 200 px wide in a view 300 px wide with no padding gives
            // gradientWidth = 300 * 2.5 = 750. The floor of 1 keeps the gradient from having zero
            // width.
            val textWidth = max(statusDetail.paint.measureText(content), 1f)
            val viewWidth =
                (statusDetail.width - statusDetail.paddingLeft - statusDetail.paddingRight).coerceAtLeast(1)
            val gradientWidth = max(textWidth, viewWidth.toFloat()) * 2.5f

            val colors = intArrayOf(
                ContextCompat.getColor(context, R.color.sell_mode_detail_gradient_0),
                ContextCompat.getColor(context, R.color.sell_mode_detail_gradient_1),
                ContextCompat.getColor(context, R.color.sell_mode_detail_gradient_2),
                ContextCompat.getColor(context, R.color.sell_mode_detail_gradient_3),
                ContextCompat.getColor(context, R.color.sell_mode_detail_gradient_4)
            )

            // REPEAT tiling lets a shift by one full gradientWidth line up with the start, so the
            // loop has no visible jump.
            shimmerGradient = LinearGradient(
                0f, 0f, gradientWidth, 0f,
                colors, GRADIENT_POSITIONS, Shader.TileMode.REPEAT
            )

            statusDetail.setLayerType(LAYER_TYPE_SOFTWARE, null)
            // When a shader is set, only the paint colour's alpha is used, so opaque white shows
            // the gradient colours at full strength.
            statusDetail.setTextColor(Color.WHITE)
            statusDetail.paint.shader = shimmerGradient

            // Progress runs from 0 to 1 every 3 s, repeating linearly. With gradientWidth 750,
            // progress 0.5 shifts the gradient by 375 px, and progress 1 shifts it by a full
            // period.
            shimmerAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 3000L
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { animator ->
                    val progress = animator.animatedValue as Float
                    shimmerMatrix.reset()
                    shimmerMatrix.setTranslate(progress * gradientWidth, 0f)
                    shimmerGradient?.setLocalMatrix(shimmerMatrix)
                    statusDetail.invalidate()
                }
                start()
            }
        }
    }

    private fun startLoadingIcon() {
        // Cancelling first makes repeated calls, such as after a configuration change, restart the
        // Lottie animation.
        stopLoadingIcon()
        loadingIcon.playAnimation()
    }

    /**
     * 停止流光动画并清理渐变 Shader
     */
    private fun stopAnimations() {
        // The text colour is left alone here; callers pair this with resetDetailStyle.
        shimmerAnimator?.cancel()
        shimmerAnimator = null
        shimmerGradient = null
        statusDetail.paint.shader = null
        statusDetail.setLayerType(LAYER_TYPE_NONE, null)
    }

    private fun stopLoadingIcon() {
        loadingIcon.cancelAnimation()
    }

    /**
     * 显示预计剩余时间文案
     */
    private fun showEstimatedTime(estimatedTime: Int, chartType: String) {
        // estimatedTime selects the plural form and is also the second format argument, after
        // chartType.
        val content = resources.getQuantityString(
            R.plurals.drawing_progress_time_tips,
            estimatedTime,
            chartType,
            estimatedTime
        )

        // Estimated-time text never uses the shimmer.
        showDetailContent(content, false)
    }

    /**
     * 根据状态更新标题与详情文字
     */
    private fun showStatus(status: Int, estimatedTime: Int, chartType: String) {
        // The status's own entry is used first. Status 4 falls back to entry 3; any other missing
        // status returns without changing the text, although currentStatus has already been
        // updated.
        val content = statusContents[status] ?: statusContents[3]?.takeIf { status == 4 } ?: return
        // For status 4 the title always comes from entry 3, even when an entry 4 exists.
        statusTitle.text =
            if (status == 4) statusContents[3]?.onTitle else content.onTitle
        // A valid estimate (at least 0, with a non-empty chartType) replaces the stage's own
        // detail text.
        if (estimatedTime > -1 && chartType.isNotEmpty()) {
            showEstimatedTime(estimatedTime, chartType)
        } else {
            showDetailContent(content.onContent, content.detailGradientShimmer)
        }
    }

    /**
     * 更新详情文字，内容变化时执行切换动画
     */
    private fun showDetailContent(newContent: String?, useGradientShimmer: Boolean) {
        // Null or empty text is ignored, so the current detail stays on screen.
        if (newContent.isNullOrEmpty()) return

        // 首次显示，直接淡入
        if (currentContent.isEmpty()) {
            currentContent = newContent
            showDetail(newContent, useGradientShimmer)
            return
        }

        // 内容相同，仅更新流光状态
        if (currentContent == newContent) {
            // For the same text, the shimmer is started only if it is wanted and not already
            // running. If it is not wanted, it is stopped and the colour restored. If it is wanted
            // and already running, nothing changes.
            if (useGradientShimmer && shimmerAnimator == null) {
                shimmerEnabled = true
                startShimmer()
            } else if (!useGradientShimmer) {
                shimmerEnabled = false
                stopAnimations()
                resetDetailStyle()
            }
            return
        }

        // currentContent is updated before the animation, so the end-action checks compare against
        // the latest text.
        currentContent = newContent
        animateDetailOut(newContent, useGradientShimmer)
    }

    /**
     * 缅甸语、奥里亚语时为标题和详情增加上下内边距
     */
    private fun updatePaddingForLocale() {
        val language = DeviceUtils.getSystemLanguage()
        val topPadding = when {
            // For the language codes "my" and "or", the title and detail get dp_4 padding at top
            // and bottom; other languages get 0. This reruns on each configuration change.
            language == "my" || language == "or" ->
                resources.getDimensionPixelSize(R.dimen.dp_4)

            else -> 0
        }
        statusTitle.setPadding(
            statusTitle.paddingLeft,
            topPadding,
            statusTitle.paddingRight,
            topPadding
        )
        statusDetail.setPadding(
            statusDetail.paddingLeft,
            topPadding,
            statusDetail.paddingRight,
            topPadding
        )
    }

    private fun bindClickListeners() {
        // Both bgGenerate buttons report BTN_LATER_CHECK and both stop buttons report
        // BTN_STOP_GENERATE; only the bgGenerate pair logs a tag.
        bgGenerate.setOnClickListener { notifyBtnClick(BtnType.BTN_LATER_CHECK, "bgGenerate") }
        stopGenerate.setOnClickListener { notifyBtnClick(BtnType.BTN_STOP_GENERATE, null) }
        bgGenerateNote.setOnClickListener {
            notifyBtnClick(
                BtnType.BTN_LATER_CHECK,
                "bgGenerateNote"
            )
        }
        stopGenerateNote.setOnClickListener { notifyBtnClick(BtnType.BTN_STOP_GENERATE, null) }

        // The click-feedback helper is applied only to stopGenerateNote.
        CommonUtils.setClickFeedback(stopGenerateNote)
    }

    /**
     * The old text rises by slideOffset and fades out over 300 ms. The new text is then placed
     * below, waits 100 ms, and rises in over 300 ms, about 700 ms in all.
     */
    private fun animateDetailOut(newContent: String, useGradientShimmer: Boolean) {
        // 退出前停止流光动画并重置样式
        stopAnimations()
        resetDetailStyle()
        shimmerEnabled = useGradientShimmer

        statusDetail.animate()
            .alpha(0f)
            .translationY(-slideOffset)
            .setDuration(300L)
            .withEndAction {
                statusDetail.text = newContent
                statusDetail.translationY = slideOffset

                // Any earlier pending fade-in is removed, so rapid changes do not queue several
                // entry animations.
                statusDetail.removeCallbacks(pendingRunnable)
                pendingRunnable = Runnable {
                    statusDetail.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(300L)
                        .withEndAction {
                            // This is the same stale-text guard as in showDetail.
                            if (shimmerEnabled && currentContent == newContent) {
                                startShimmer()
                            }
                        }
                        .start()
                }.also {
                    statusDetail.postDelayed(it, 100L)
                }
            }
            .start()
    }

    /**
     * Listeners removed here are bound again in onAttachedToWindow, so a view that is detached and
     * attached again keeps working.
     */
    private fun cleanupOnDetach() {
        // 停止动画、移除延迟回调并解绑点击监听
        stopLoadingIcon()
        stopAnimations()
        resetDetailStyle()
        // The queued fade-in is dropped so it cannot run on a detached view.
        statusDetail.removeCallbacks(pendingRunnable)
        pendingRunnable = null
        statusDetail.clearAnimation()
        unbindClickListeners()

        LogUtils2.logDebug(TAG, "onDetachedFromWindow cleaned up animations")
    }

    private fun notifyBtnClick(btnType: BtnType, logTag: String?) {
        // Clicks that CommonUtils.isDuplicateClick reports as duplicates are dropped before any
        // logging or callback.
        if (CommonUtils.isDuplicateClick()) return
        logTag?.let { LogUtils2.logDebug(TAG, "$it onClick") }
        btnClickListener?.onBtnClick(btnType)
    }

    // 公共生命周期与状态接口区

    /**
     * 设置三个阶段的加载文案，并显示第一阶段
     */
    fun setContents(
        firstStatus: LoadingContent,
        secondStatus: LoadingContent,
        thirdStatus: LoadingContent,
        uploadPic: Uri?
    ) {
        // Stages are keyed 1 to 3 for showStatus. If currentStatus is already 1, setStatus(1) only
        // rewrites the percentage, so the new first-stage text appears only after reset or after
        // another status.
        statusContents[1] = firstStatus
        statusContents[2] = secondStatus
        statusContents[3] = thirdStatus
        setStatus(1)
        updatePercentage(10)
    }

    fun startLoadingAnim() {
        LogUtils2.logDebug(TAG, "startLoadingAnim")
        // The icon restarts from the beginning and the background is set up again.
        startLoadingIcon()
        initBgShader()
    }

    fun updateLoadingBtn(supportCrop: Boolean, regenerate: Boolean) {
        LogUtils2.logInfo(TAG, "updateLoadingBtn supportCrop: $supportCrop, regenerate: $regenerate")
        // The main button group is always hidden. bgGenerateNote is always shown, and
        // stopGenerateNote is shown only when regenerate or supportCrop is true. For example,
        // supportCrop false with regenerate true shows it.
        btnGroup.visibility = GONE
        bgGenerateNote.visibility = VISIBLE
        stopGenerateNote.visibility = if (regenerate || supportCrop) VISIBLE else GONE
    }

    fun updatePercentage(percentage: Int) {
        LogUtils2.logDebug(TAG, "updateLoadingPercentage currentStatus: $currentStatus, percentage: $percentage")
        // Only the percentage text changes; the status and detail stay as they are.
        statusPercentage.text = "$percentage%"
    }

    fun setStatus(status: Int) {
        // A plain status change shows 10% and no estimated time.
        updateLoadingStatus(
            status,
            10,
            -1,
            ""
        )
    }

    fun updateLoadingStatus(status: Int, percentage: Int, estimatedTime: Int = -1, chartType: String = "") {
        LogUtils2.logDebugLazy(TAG) { "updateLoadingStatus currentStatus: $currentStatus, status: $status, percentage: $percentage, estimatedTime: $estimatedTime, chartType: $chartType" }
        statusPercentage.text = "$percentage%"
        // For a repeated status only the percentage and a valid estimated-time message can change.
        // The title and stage text are not reapplied.
        if (status == currentStatus) {
            if (estimatedTime > -1 && chartType.isNotEmpty()) {
                showEstimatedTime(estimatedTime, chartType)
            }
            return
        }
        // currentStatus is stored before showStatus, so a status without content still counts as
        // current.
        currentStatus = status
        showStatus(status, estimatedTime, chartType)
    }

    // 系统生命周期接管

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindClickListeners()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val oldConfig = lastConfig
        // A change is detected only when both configurations exist; width, height or orientation
        // differences restart the icon and background and reapply frame padding.
        if (oldConfig != null && newConfig != null) {
            val sizeChanged = oldConfig.screenWidthDp != newConfig.screenWidthDp
                    || oldConfig.screenHeightDp != newConfig.screenHeightDp
            val orientationChanged = oldConfig.orientation != newConfig.orientation
            if (sizeChanged || orientationChanged) {
                LogUtils2.logDebug(TAG, "onConfigurationChanged and resetLoadingBG")
                startLoadingAnim()
                applyFramePadding()
            }
        }
        // A copy is stored so later comparisons use the values as they were at this change.
        lastConfig = newConfig?.let { Configuration(it) }
        // Language padding is reapplied on every configuration change, whether or not the size
        // changed.
        updatePaddingForLocale()
    }

    override fun onDetachedFromWindow() {
        // Cleanup runs before the superclass detaches the view.
        cleanupOnDetach()
        super.onDetachedFromWindow()
    }

    fun setBtnClickListener(callback: ButtonClickListener?) {
        // Passing null stops clicks from being forwarded.
        btnClickListener = callback
    }

    // 资源清理

    fun stopBgShader() {
        cozBG.i()
        cozBG.clearAnimation()
        // Besides the background, this stops the icon and the shimmer and restores the text
        // colour. Click listeners and any queued fade-in are left in place.
        stopLoadingIcon()
        stopAnimations()
        resetDetailStyle()
    }

    /**
     * 解绑按钮点击监听
     */
    fun unbindClickListeners() {
        // Clears all four button listeners; onAttachedToWindow binds them again.
        bgGenerate.setOnClickListener(null)
        bgGenerateNote.setOnClickListener(null)
        stopGenerate.setOnClickListener(null)
        stopGenerateNote.setOnClickListener(null)
    }
}
