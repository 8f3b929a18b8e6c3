/*
 * Hosts a bottom-sheet panel in a fragment and keeps its content height in step with the soft
 * keyboard and navigation bar. Window insets reach insetsCallback, which stores the navigation and
 * IME heights and passes them to onWindowInsetsChanged; that pads the bottom container and the
 * root view so the panel sits above the keyboard. Layout changes of the bottom container and sheet
 * slides both end in updatePanelHeight, which sizes panelContainer to the gap above the bottom
 * container, either at once or through a 200 ms animator. updateHalfPanelHeight turns the
 * subclass's getBasePanelHeight into the sheet's halfExpandedRatio, and subclasses hear events
 * through the open hooks.
 */
package com.oplus.aipaint.base.activity

import interpolator.PanelInterpolator
import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Insets
import android.graphics.Outline
import android.graphics.Path
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.widget.FrameLayout
import insets.ImeInsetsCallback
import insets.InsetsAnimationListener
import insets.InsetsApplyListener
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.panel.COUIPanelPercentFrameLayout
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.common.utils.SystemBarUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class BaseImeInsetsPanelFragment<T : BaseViewModel> : BaseFragment<T>(), PanelController {

    lateinit var panelContainer: FrameLayout
    lateinit var bottomSheetContainer: COUIPanelPercentFrameLayout
    private lateinit var rootView: View
    private lateinit var panelCoordinatorLayout: View
    private lateinit var panelBottomContainer: FrameLayout

    private var panelState: Int = BottomSheetBehavior.STATE_EXPANDED
    private var bottomSheetBehavior: COUIBottomSheetBehavior<COUIPanelPercentFrameLayout>? = null
    private var halfPanelHeight: Int = 0
    private var imeHeight: Int = 0
    private var imeVisibleHeight: Int = 0
    private var navigationHeight: Int = 0
    private var imeShowing: Boolean = false
    private var lastResumeTime = 0L
    private var panelAnimator: Animator? = null

    /**
     * Shared by both the apply listener and the animation listener, so it sees plain inset
     * dispatches and per-frame animated ones alike.
     */
    private val insetsCallback = object : ImeInsetsCallback {
        override fun onInsetsChanged(
            isIncludeAnimation: Boolean,
            insets: WindowInsets
        ) {
            val systemBarsInsets = insets.getInsets(WindowInsets.Type.systemBars())
            val imeInsets = insets.getInsets(WindowInsets.Type.ime())
            // Stored before anything else because isNotNeedBottomPadding and updateHalfPanelHeight
            // read navigationHeight later.
            navigationHeight = systemBarsInsets.bottom
            imeHeight = imeInsets.bottom
            setImeShowing(imeHeight > 0)
            // A non-animated update that arrives while isAnimating() is true passes null, so
            // onWindowInsetsChanged only resets the bottom padding and leaves the IME padding to
            // the animated updates.
            val reportedImeInsets = if (isIncludeAnimation) {
                imeInsets
            } else if (isAnimating()) {
                null
            } else {
                imeInsets
            }
            onWindowInsetsChanged(systemBarsInsets, reportedImeInsets)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.base_panel_fragment_layout, null)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // updatePanelHeight compares against this time and snaps the height, instead of animating,
        // for the first 500 ms after each resume.
        lastResumeTime = System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerInsetsListeners(view)

        bottomSheetContainer = view.findViewById(R.id.panel_bottom_sheet_layout)
        applyRoundedCorners(bottomSheetContainer, R.dimen.dp_24)
        bottomSheetContainer.setIsHandlePanel(true)
        panelContainer = bottomSheetContainer.findViewById(R.id.panel_container)
        panelCoordinatorLayout = view.findViewById(R.id.panel_coordinator_layout)
        panelBottomContainer = view.findViewById(R.id.panel_bottom_container)
        initPanelViews(panelContainer, panelBottomContainer)

        // Runs once after the first layout, since it removes itself; by then bottomSheetBehavior
        // is set, so the initial state is reported with a real height, e.g. half-expanded with a
        // 2000 px sheet and ratio 0.5 gives 1000.
        bottomSheetContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                bottomSheetContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                syncContainerHeight(bottomSheetContainer)
                val currentHeight = when (panelState) {
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> (bottomSheetContainer.height * (bottomSheetBehavior?.halfExpandedRatio ?: 1f)).toInt()
                    BottomSheetBehavior.STATE_COLLAPSED -> bottomSheetBehavior?.peekHeight ?: 0
                    else -> bottomSheetContainer.height
                }
                onPanelStateChanged(bottomSheetContainer, panelState, currentHeight, bottomSheetContainer.width)
            }
        })
        configurePanelView(bottomSheetContainer)

        // panelState is set before configureBottomSheet so a subclass can change it there, but the
        // peek height is forced to 0 afterwards, overriding any peek height the subclass set.
        bottomSheetBehavior = COUIBottomSheetBehavior.from(bottomSheetContainer).also { behavior ->
            behavior.isFitToContents = COUIPanelMultiWindowUtils.isNormalLandScreen(view.context, view.context.resources.configuration)
            behavior.setGestureInsetBottomIgnored(true)
            behavior.setIsHandlePanel(true)
            behavior.setHalfExpandOffsetUseParentRootViewHeight(false)
            behavior.setPanelState(BottomSheetBehavior.STATE_HALF_EXPANDED)
            panelState = BottomSheetBehavior.STATE_HALF_EXPANDED
            configureBottomSheet(behavior)
            behavior.setPanelPeekHeight(0)
            behavior.addBottomSheetCallback(PanelStateCallback(behavior, this))

            // Called before the first layout, the sheet usually has no measured height yet, so
            // this only stores halfPanelHeight and returns before touching the ratio.
            updateHalfPanelHeight()
        }

        panelBottomContainer.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onBottomLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }

        view.findViewById<COUIToolbar?>(R.id.activity_panel_toolbar)?.let { toolbar ->
            initToolbar(toolbar)
        }
    }

    /**
     * Forwards real bounds changes of the bottom container into a deferred panel refresh.
     */
    private fun onBottomLayoutChanged(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ){
        if (!isVisible) {
            // 如果界面不可见，则不处理
            return
        }

        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // Only a change in height asks for animation; a pure move, such as top 100→200 with
            // bottom 900→1000, snaps instead.
            postPanelUpdate(bottom - top != oldBottom - oldTop)
        }
    }

    /**
     * Posting lets the current layout pass finish so the visible rects read later reflect the new
     * bounds.
     */
    private fun postPanelUpdate(isIncludeAnimation: Boolean) {
        bottomSheetContainer.post {
           refreshPanel(isIncludeAnimation)
        }
    }

    /**
     * While the keyboard is up the height is first snapped, then the posted pass runs again after
     * the next layout.
     */
    private fun refreshPanel(isIncludeAnimation: Boolean) {
        if (!isResumed) {
            // 如果界面不可见，则不处理
            return
        }
        updateHalfPanelHeight()
        if (imeVisibleHeight != 0) {
            updatePanelHeight(false)
        }

        bottomSheetContainer.post {
            applyPanelAnimation(isIncludeAnimation)
        }
    }

    /**
     * Animation happens only when requested and the keyboard is hidden, so with the IME visible
     * every update is instant.
     */
    private fun applyPanelAnimation(it: Boolean) {
        updatePanelHeight(it && imeVisibleHeight == 0)
    }

    /**
     * Sets how much of the keyboard offset becomes root padding; the rest goes to
     * onImeOffsetChanged.
     */
    protected fun setPanelHeightRatio(ratio: Float) {
        panelHeightRatio = ratio
    }

    /**
     * 判断是否需要底部padding :
     * 开启手势导航，且导航栏高度为0或等于默认导航栏高度
     */
    private fun isNotNeedBottomPadding(): Boolean {
        // When true, onWindowInsetsChanged pads the bottom container by the navigation inset;
        // otherwise it clears that padding.
        return (SystemBarUtils.isGestureNavigation(requireContext())
                && (navigationHeight == 0 || navigationHeight == ScreenUtils.getNavigationBarHeight()))
    }

    private var panelHeightRatio = 1f
    private fun animateImePadding(toOffset: Int) {
        //1.计算最终的高度 - navigationbar高度
        LogUtils.logDebug(
            TAG,
            "animImeTo:" + toOffset + "," + panelHeightRatio,
        )
        // For example, an offset of 600 with a ratio of 0.5 gives 300 px of root padding and
        // reports 300 to onImeOffsetChanged; with the default ratio 1 the hook gets 0.
        val finalHeight = (toOffset * panelHeightRatio).toInt()
        // Skipping an unchanged value avoids a needless relayout on every animation frame.
        if (rootView.paddingBottom != finalHeight) {
            rootView.setPadding(
                rootView.paddingLeft,
                rootView.paddingTop,
                rootView.paddingRight,
                finalHeight,
            )
        }
        onImeOffsetChanged(toOffset - finalHeight)
    }

    protected fun setImeShowing(imeShowing: Boolean) {

        this.imeShowing = imeShowing
    }

    protected fun isImeShowing(): Boolean {
        return imeShowing
    }

    /**
     * DISPATCH_MODE_CONTINUE_ON_SUBTREE lets child views keep receiving the inset animation
     * callbacks as well.
     */
    private fun registerInsetsListeners(view: View) {
        view.setOnApplyWindowInsetsListener(
            InsetsApplyListener(
                WindowInsets.Type.systemBars(),
                WindowInsets.Type.ime(),
                insetsCallback
            )
        )
        view.setWindowInsetsAnimationCallback(
            InsetsAnimationListener(
                WindowInsets.Type.systemBars(),
                WindowInsets.Type.ime(),
                WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE,
                insetsCallback
            )
        )
    }

    /**
     * Overrides that skip the super call lose both the bottom padding and the keyboard padding.
     */
    open fun onWindowInsetsChanged(systemBarInsets: Insets, imeInsets: Insets?) {
        val navHeight = systemBarInsets.bottom
        val pad = isNotNeedBottomPadding()
        if (pad) {
            panelBottomContainer.setPadding(0, 0, 0, navHeight)
        } else {
            panelBottomContainer.setPadding(0, 0, 0, 0)
        }

        imeInsets?.let { insets ->
            imeVisibleHeight = insets.bottom
            LogUtils.logDebug(
                TAG,
                "onWindowInsetsChanged:imeHeight:$imeVisibleHeight,navigationHeight:$navHeight"
            )
            // With the keyboard at 900 and the navigation bar at 120, the offset is 780; a hidden
            // keyboard gives −120, clamped to 0, which clears the padding.
            val h = imeVisibleHeight - navHeight
            animateImePadding(if (h > 0) {
                h
            } else {
                0
            })
        }
    }

    open fun configurePanelView(panelView: COUIPanelPercentFrameLayout) {}

    open fun configureBottomSheet(behavior: COUIBottomSheetBehavior<COUIPanelPercentFrameLayout>) {}

    open fun onPanelStateChanged(panelView: View, newState: Int, currentHeight: Int, width: Int) {}

    open fun onPanelSlideOffset(panelView: View, slideOffset: Float) {}

    open fun onImeOffsetChanged(currentHeightPadding: Int) {}

    open fun initToolbar(toolbar: COUIToolbar) {}

    abstract fun initPanelViews(panelContainer: FrameLayout, panelBottomContainer: FrameLayout)

    abstract fun getBasePanelHeight(): Int

    /**
     * 计算面板容器需要的高度 = 底部容器顶部 - 面板容器顶部
     * 遮罩层可见高度小于半展开高度时返回 -1
     */
    private fun checkHalfExpandOffset(): Int {
        // If the panel's top is at 300 and the bottom container's top at 1500, the result is 1200.
        if (getClippedVisibleRect(panelCoordinatorLayout).height() < halfPanelHeight) {
            return -1
        }
        val containerRect = getClippedVisibleRect(panelContainer)
        return getClippedVisibleRect(panelBottomContainer).top - containerRect.top
    }

    /**
     * When the sheet is dragged below its half height, the bottom container is pushed down by the
     * shortfall, e.g. half 1000 and visible 800 gives a translation of 200.
     */
    private fun updateBottomTranslation() {
        val sheetVisibleHeight = getClippedVisibleRect(bottomSheetContainer).height()
        panelBottomContainer.translationY = if (sheetVisibleHeight < halfPanelHeight) {
            (halfPanelHeight - sheetVisibleHeight).toFloat()
        } else {
            0f
        }
    }

    /**
     * The rect is clipped at the root's bottom padding, so the part hidden behind the keyboard
     * padding does not count as visible.
     */
    private fun getClippedVisibleRect(tagView: View): Rect {
        val result = Rect()
        tagView.getGlobalVisibleRect(result)
        val clipBottom = rootView.measuredHeight - rootView.paddingBottom
        if (result.bottom > clipBottom) {
            result.bottom = clipBottom
        }
        return result
    }

    private fun updatePanelHeight(smoothed: Boolean) {
        //1.计算当前需要设置的高度
        val validHeight = checkHalfExpandOffset()
        // A −1 from checkHalfExpandOffset leaves the current height untouched.
        if (validHeight < 0) {
            return
        }
        //2.设置限制高度
        val paddingView = panelContainer
        if (smoothed && System.currentTimeMillis() - lastResumeTime > 500) {
            // Cancelling first keeps two animators from writing the same layout params; the new
            // one starts from the measured height.
            panelAnimator?.cancel()
            val startHeight = paddingView.measuredHeight
            val valueAnim = ValueAnimator.ofInt(startHeight, validHeight).apply {
                this.addUpdateListener {
                    onAnimatorUpdate(paddingView, it)

                }
                this.addListener(object : Animator.AnimatorListener{

                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Clearing the reference on end and on cancel means a later cancel() only
                        // reaches a running animator.
                        panelAnimator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        panelAnimator = null
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                interpolator = PanelInterpolator()
                duration = 200
                start()
            }
            LogUtils.logDebug(TAG, "[Switch_Anim] height $startHeight -> $validHeight")
            panelAnimator = valueAnim
        } else {
            panelAnimator?.cancel()
            // The instant path also cancels any running animator so it cannot overwrite this
            // height on its next frame.
            paddingView.layoutParams.height = validHeight
            paddingView.requestLayout()
        }
    }

    private fun onAnimatorUpdate(
        paddingView: FrameLayout,
        animator: ValueAnimator
    ){
        val layoutParams = paddingView.layoutParams

        // Writes each animated value straight into the layout params and relayouts, so the height
        // moves frame by frame.
        layoutParams.height = animator.animatedValue as Int
        paddingView.requestLayout()
    }

    /**
     * Gesture navigation with a non-default inset adds the navigation bar height on tablets and
     * subtracts it plus 6 dp on phones; gesture navigation with a zero or default inset adds the
     * minimum gap; button navigation subtracts the bar height and adds the gap.
     */
    private fun updateHalfPanelHeight() {
        halfPanelHeight = getBasePanelHeight()
        halfPanelHeight = if (SystemBarUtils.isGestureNavigation(requireContext())) {
            if (navigationHeight != 0 && navigationHeight != ScreenUtils.getNavigationBarHeight()) {
                if (ScreenUtils.isTablet()) {
                    halfPanelHeight + ScreenUtils.getNavigationBarHeight()
                } else {
                    halfPanelHeight - ScreenUtils.getNavigationBarHeight() - resources.getDimensionPixelSize(R.dimen.dp_6)
                }
            } else {
                halfPanelHeight + getMinPanelGap()
            }
        } else {
            halfPanelHeight - ScreenUtils.getNavigationBarHeight() + getMinPanelGap()
        }
        val maxHeight = bottomSheetContainer.measuredHeight
        // Before the sheet is measured the computed height is kept but the ratio stays as it was.
        if (maxHeight == 0) {
            return
        }
        if (halfPanelHeight > maxHeight) {
            halfPanelHeight = maxHeight
        }
        val bottomRatio = (1f * halfPanelHeight) / maxHeight
        // For example, a half height of 1200 in a 2400 px sheet sets the ratio to 0.5; a height
        // filling the sheet is capped at 0.99, and a ratio of zero or below leaves the old ratio.
        when{

            bottomRatio <= 0 -> {
                LogUtils.logWarn(TAG,"bottomRatio < 0, do nothing")
            }

            bottomRatio >= 1f -> bottomSheetBehavior?.halfExpandedRatio = 0.99f

            else -> bottomSheetBehavior?.halfExpandedRatio = bottomRatio
        }
        bottomSheetContainer.requestLayout()
        LogUtils.logDebug(
            TAG,
            "setHalfPanelHeight：" + ScreenUtils.getNavigationBarHeight() + "," + bottomRatio
        )
    }

    private fun getMinPanelGap(): Int {
        return resources.getDimensionPixelSize(R.dimen.dp_16)
    }

    /**
     * Rounds only the two top corners with quadratic curves and keeps the bottom square;
     * clipToOutline makes children follow that shape.
     */
    private fun applyRoundedCorners(view: View, cornerRadiusRes: Int) {
        view.outlineProvider = object : ViewOutlineProvider() {
            private val path = Path()
            
            override fun getOutline(v: View, outline: Outline) {
                val width = v.width
                val height = v.height
                
                // Before the view has a size no outline is set.
                if (width == 0 || height == 0) {
                    return
                }

                val cornerPixelSize = resources.getDimension(cornerRadiusRes)

                path.reset()
                path.moveTo(cornerPixelSize, 0f)
                path.lineTo(width - cornerPixelSize, 0f)
                path.quadTo(width.toFloat(), 0f, width.toFloat(), cornerPixelSize)
                path.lineTo(width.toFloat(), height.toFloat())
                path.lineTo(0f, height.toFloat())
                path.lineTo(0f, cornerPixelSize)
                path.quadTo(0f, 0f, cornerPixelSize, 0f)
                path.close()

                outline.setConvexPath(path)
            }
        }
        view.clipToOutline = true
    }

    /**
     * Stretches panelContainer from its top down to the sheet's visible bottom, e.g. a top at 300
     * and a sheet bottom at 2000 gives a height of 1700.
     */
    private fun syncContainerHeight(
        panelView: View
    ){
        val bearSheetRect = Rect()
        panelView.getGlobalVisibleRect(bearSheetRect)
        val paddingRect = Rect()
        panelContainer.getGlobalVisibleRect(paddingRect)
        paddingRect.bottom = bearSheetRect.bottom
        val paddingLayoutParams = panelContainer.layoutParams
        // Without layout params the height is not changed, though the rects are still logged.
        if (paddingLayoutParams != null) {
            paddingLayoutParams.height = paddingRect.height()
            panelContainer.requestLayout()
        }
        LogUtils.logDebug(TAG, "onSlide, panelRect=$bearSheetRect, containerRect=$paddingRect")
    }

    /**
     * Nested class that reaches the fragment's private state, recording each new state for the
     * one-shot layout listener and reporting heights computed the same way as there.
     */
    class PanelStateCallback (
        private val behavior: COUIBottomSheetBehavior<COUIPanelPercentFrameLayout>,
        private val fragment: BaseImeInsetsPanelFragment<*>
    ): COUIBottomSheetBehavior.COUIBottomSheetCallback() {
        override fun onStateChanged(panelView: View, newState: Int) {
            val currentHeight = when (newState) {
                // 半展开
                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    (panelView.height * behavior.halfExpandedRatio).toInt()
                }

                // 折叠
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    behavior.peekHeight
                }

                else -> {
                    panelView.height
                }
            }

            fragment.panelState = newState
            LogUtils.logInfo(TAG, "[onStateChanged] state=$newState, currentHeight=$currentHeight, width=${panelView.width}")
            fragment.onPanelStateChanged(panelView, newState, currentHeight, panelView.width)
        }

        override fun onSlide(panelView: View, slideOffset: Float) {
            // Every slide step resizes the panel instantly and moves the bottom container before
            // the subclass hook runs.
            fragment.updatePanelHeight(false)
            fragment.updateBottomTranslation()
            fragment.onPanelSlideOffset(panelView, slideOffset)
        }
    }

    companion object {
        private const val TAG = "BaseImeInsetsPanelFragment"
    }
}
