/*
 * Shows a full-screen pager of images beside an optional origin image for side-by-side comparison,
 * and hands the last viewed page index back to the caller. Input arrives as a PreviewData parcel
 * put in place by launch. onCreate reads it and restores position and compare state, then sets up
 * insets, listeners, the pager and the origin image in that order, before restoreState applies bar
 * visibility and the compare layout. The compare toggle drives applyCompareLayout, with or without
 * transitions. refreshBackColor re-runs after page changes, image loads, transitions and
 * configuration changes, and picks the back button and toggle colors by whether either image
 * overlaps the top controls.
 */
package com.oplus.aipaint.base.preview

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestListener
import com.garberex.appcompat.viewpager.d
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.activity.BaseActivity
import com.oplus.aipaint.base.activity.PanelActivityControl
import com.oplus.aipaint.base.fluid.FluidCardManager
import com.oplus.aipaint.base.view.ScaleImageView
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.LogUtils2
import databinding.ActivityImagePreviewBinding
import com.bumptech.glide.request.target.Target as ImageTarget
import java.util.concurrent.atomic.AtomicInteger

@PanelActivityControl
class ImagePreviewActivity : BaseActivity<PreviewViewModel>() {

  private lateinit var binding: ActivityImagePreviewBinding

  private lateinit var adapter: PreviewAdapter

  /**
   * Index of the page in view. onPageSelected updates it, onSaveInstanceState saves it, and the
   * back callback returns it as "extra_pos".
   */
  private var currentPosition: Int = 0
  private var isCompare = false
  /**
   * Set while a controls fade runs. animateControlsVisibility ignores new requests until the end
   * or cancel callback clears it.
   */
  private var isAnimating: Boolean = false
  /**
   * Uncheck color last chosen by refreshBackColor. It stays null until that method first runs, so
   * the compare toggle falls back to uncheckColorNormal.
   */
  private var backgroundColorOverride: Int? = null
  private var insetsController: WindowInsetsControllerCompat? = null
  /**
   * Starts true, so restoreState hides the system bars on launch. Tap handlers pass this value to
   * setSystemBarsVisible, which flips it.
   */
  private var barsHidden: Boolean = true
  /**
   * Layout type read in onResume. onConfigurationChanged compares the new value against it to
   * decide whether to recreate.
   */
  private var screenLayoutType = 0

  /**
   * Counts transitions that have started but not ended in the root-layout transition of
   * updateCompareMode. The page snap runs only once the count drops back to zero.
   */
  private val pendingTransitions = AtomicInteger()

  private val uncheckColorLight by lazy {
    resources.getColor(R.color.button_compare_uncheck_color_light, null)
  }
  private val uncheckColorNormal by lazy {
    resources.getColor(R.color.button_compare_uncheck_color_normal, null)
  }
  private val checkColor by lazy {
    resources.getColor(R.color.button_compare_check_color, null)
  }

  override fun isInsetsHandlingDisabled(): Boolean {
    return true
  }

  override fun onBackPressed() {
    super.onBackPressed()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    val nextScreenLayoutType = resources.getInteger(R.integer.screen_layout_type)
    LogUtils2.logDebug("ImagePreviewActivity", "onConfigurationChanged $nextScreenLayoutType")
    // A change of layout type rebuilds the activity so the matching layout resources are inflated.
    // currentPosition and isCompare survive through onSaveInstanceState.
    if (screenLayoutType != nextScreenLayoutType) {
      recreate()
      return
    }

    // With the same layout type, reapply the compare layout without animation and rescale every
    // page through the "autoScale" payload, which avoids reloading any image.
    updateCompareMode(binding.compareBtn.isChecked, false)
    adapter.notifyItemRangeChanged(0, adapter.itemCount, "autoScale")

    // The colors depend on the final image positions, so measuring waits until the next draw pass.
    binding.viewPager.doOnPreDraw {
      refreshBackColor()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // 获取前页 Activity 传递的参数
    val previewData = intent.getParcelableExtra<PreviewData>("extra_data", PreviewData::class.java)
    val originUri = previewData?.originUri

    // Without data or an origin URI there is nothing to compare against, so the activity closes at
    // once.
    if (previewData == null || originUri == null) {
      LogUtils2.logError("ImagePreviewActivity", "previewData or originUri is null")
      finish()
      return
    }

    LogUtils2.logDebug("ImagePreviewActivity", "previewData")

    // Saved state takes priority over the intent, so a recreated activity keeps the page and
    // compare mode the user left.
    if (savedInstanceState != null) {
      currentPosition = savedInstanceState.getInt("extra_start_position", 0)
      isCompare = savedInstanceState.getBoolean("extra_is_compare", false)
    } else {
      currentPosition = previewData.position
      isCompare = previewData.isCompare
    }

    // 初始化 ViewBinding
    binding = ActivityImagePreviewBinding.inflate(layoutInflater)
    setContentView(binding.root)

    val imageUrls = previewData.imageUrls ?: emptyList()

    // 初始化 insets 控制器
    setupWindowInsets()

    // 绑定事件监听器
    bindListeners()

    // 配置 ViewPager2
    setupViewPager(imageUrls)

    loadOriginImage(originUri)

    configureForPreviewType(previewData)

    // 恢复状态
    restoreState()

    // 拦截返回事件
    onBackPressedDispatcher.addCallback(
      this,
      object : OnBackPressedCallback(true) {
        // The back button also reaches this callback through the dispatcher, so every back path
        // reports the page index and plays the slide-out.
        override fun handleOnBackPressed() {
          LogUtils2.logDebug("ImagePreviewActivity", "handleOnBackPressed")
          // 返回图片位置
          setResult(RESULT_OK, Intent().also { it.putExtra("extra_pos", currentPosition) })
          finish()
          overridePendingTransition(0, R.anim.slide_out_to_right)
        }
      }
    )
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("extra_start_position", currentPosition)
    outState.putBoolean("extra_is_compare", isCompare)
  }

  /**
   * 返回 ViewModel 的 Class 对象
   */
  override fun getViewModelClass(): Class<PreviewViewModel> = PreviewViewModel::class.java

  /**
   * Activity的布局资源ID
   * 由于使用 viewBinding，忽略该方法调用
   */
  override fun getLayoutResId(): Int = 0

  /**
   * 在 Activity 恢复时调用，记录当前屏幕布局类型。
   */
  override fun onResume() {
    super.onResume()
    LogUtils2.logDebug("ImagePreviewActivity", "onResume")

    screenLayoutType = resources.getInteger(R.integer.screen_layout_type)

    FluidCardManager.updateDeepLink("action.oplus.aipaint.preview")
  }

  /**
   * 初始化 ViewPager2
   */
  @SuppressLint("ClickableViewAccessibility")
  private fun setupViewPager(imageUrls: List<String>) {
    adapter = PreviewAdapter(imageUrls)
    binding.viewPager.getChildAt(0).isNestedScrollingEnabled = false
    binding.viewPager.adapter = adapter
    binding.indicator.setDotsCount(adapter.itemCount)
    // With a single image the indicator is hidden, but it keeps its space because it is INVISIBLE
    // rather than GONE.
    if (adapter.itemCount == 1) {
      binding.indicator.visibility = View.INVISIBLE
    }
    adapter.setOnImageShownListener(object : OnImageShownListener {
      override fun onImageShown(position: Int) {
        // Loads can finish in any order, so only the page currently in view triggers a color
        // refresh.
        if (binding.viewPager.currentItem == position) {
          refreshBackColor()
        }
      }
    })

    binding.viewPager.setPageTransformer(
      d(resources.getDimensionPixelSize(R.dimen.dp_10))
    )
    binding.viewPager.o(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        binding.indicator.q(state)
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        binding.indicator.r(position, positionOffset, positionOffsetPixels)
      }

      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        LogUtils2.logDebug("ImagePreviewActivity", "onPageSelected position = $position")
        currentPosition = position
        binding.indicator.s(position)
        refreshBackColor()
      }
    })
    LogUtils2.logDebug("ImagePreviewActivity", "setCurrentItem $currentPosition")
    binding.viewPager.r(currentPosition, false)

    // Turning off clipping lets page content draw beyond the inner RecyclerView's padding and
    // bounds.
    val recyclerView = binding.viewPager.getChildAt(0)
    if (recyclerView is ViewGroup) {
      recyclerView.clipChildren = false
      recyclerView.clipToPadding = false
    }
  }

  private fun loadOriginImage(originUri: Uri) {
    // Decoding is capped at 6000 x 6000 with AT_MOST downsampling, so an 8000 x 6000 source
    // decodes at 4000 x 3000. dontTransform skips any fit or crop, so the view's own scaling gets
    // the whole bitmap.
    Glide.with(binding.originIv)
      .asBitmap()
      .load(originUri)
      .override(6000, 6000)
      .downsample(DownsampleStrategy.AT_MOST)
      .dontTransform()
      .error(R.drawable.image_placeholder_error)
      .diskCacheStrategy(DiskCacheStrategy.ALL)
      .into(binding.originIv)
  }

  private fun applyCompareLayout(isChecked: Boolean) {
    (binding.originPanel?.layoutParams as? LinearLayout.LayoutParams)?.apply {
      weight = if (isChecked) 1f else 0f
    }.also {
      binding.originPanel?.layoutParams = it
    }
    binding.originContainer.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
    binding.originContainer.setPadding(0, resources.getDimensionPixelSize(R.dimen.compare_origin_top_margin), 0, resources.getDimensionPixelSize(R.dimen.compare_origin_bottom_margin))
    val viewPagerTopPadding = if (isChecked) {
      resources.getDimensionPixelSize(R.dimen.compare_viewpage_top_padding)
    } else {
      0
    }
    val viewPagerBottomPadding = if (isChecked) {
      resources.getDimensionPixelSize(R.dimen.compare_viewpage_bottom_padding)
    } else {
      0
    }
    binding.viewPagerContainer.setPadding(0, viewPagerTopPadding, 0, viewPagerBottomPadding)
    (binding.guideline.layoutParams as ConstraintLayout.LayoutParams).apply {
      // A guideline at 0.5 splits the constraint area in half for compare mode. At 0 it sits at
      // the start edge.
      guidePercent = if (isChecked) 0.5f else 0f
    }.also {
      binding.guideline.layoutParams = it
    }

    // Rescales the origin image to fit its new bounds after the layout change.
    binding.originIv.autoScale()
  }

  private fun updateCompareMode(isCompare: Boolean, animate: Boolean = true) {
    if (animate) {
      (binding.viewPager.getChildAt(0) as? RecyclerView)?.stopScroll()
      TransitionManager.beginDelayedTransition(
        binding.rootLayout,
        PreviewTransitionSet(object : TransitionListenerAdapter() {
          override fun onTransitionEnd(transition: Transition) {
            refreshBackColor()
            binding.viewPager.isUserInputEnabled = true
            // Root transitions can overlap, so only the last one to end posts the snap.
            if (pendingTransitions.decrementAndGet() > 0) {
              return
            }
            // 所有过渡结束后，在下一帧校正页面位置
            binding.viewPager.post {
              LogUtils2.logDebug("ImagePreviewActivity", "snapToPageOpen")
              binding.viewPager.v()
            }
          }

          override fun onTransitionStart(transition: Transition) {
            super.onTransitionStart(transition)
            binding.viewPager.isUserInputEnabled = false
            pendingTransitions.addAndGet(1)
          }

        }).setDuration(300L)
      )

      // This transition has no listener, so it neither touches pendingTransitions nor blocks
      // input.
      TransitionManager.beginDelayedTransition(
        binding.contentLayout,
        PreviewTransitionSet().setDuration(300L)
      )
    }
    // Layout changes made after beginDelayedTransition are the ones that get animated. When
    // animate is false, they apply at once.
    applyCompareLayout(isCompare)
  }

  private fun refreshBackColor() {
    val originRect = PreviewHelper.getImageGlobalVisibleRect(binding.originIv, binding.originContainer)
    val compareRect = PreviewHelper.getCurrentImageRect(binding.viewPager, binding.viewPagerContainer)

    // The rect spans the full controls width from the top down to the bottom edge of bottomBar.
    // For example, a bar at y=40 with height 120 gives 0..width by 0..160.
    val placeholderRect = Rect(
      0, 0,
      binding.controlsLayer.width,
      binding.bottomBar.height + binding.bottomBar.y.toInt()
    )
    val originInterSect = Rect.intersects(placeholderRect, originRect)
    val compareInterSect = Rect.intersects(placeholderRect, compareRect)

    LogUtils2.logDebug("ImagePreviewActivity", "originInterSect $originInterSect compareInterSect $compareInterSect")
    // 当前页面覆盖下，两张图都不和占位区域相交。采用统一色彩，否则切换
    if (!originInterSect && !compareInterSect) {
      binding.backBtn.setImageResource(R.drawable.icon_preview_back)
      binding.compareBtn.setUncheckedBackgroundColor(uncheckColorNormal)
      backgroundColorOverride = uncheckColorNormal
    } else {
      // At least one image lies under the controls, so the light back icon and the light toggle
      // background are used.
      binding.backBtn.setImageResource(R.drawable.icon_preview_back_light)
      binding.compareBtn.setUncheckedBackgroundColor(uncheckColorLight)
      backgroundColorOverride = uncheckColorLight
    }
  }

  /**
   * 为控制层添加淡入淡出动画效果
   */
  private fun animateControlsVisibility(show: Boolean) {
    // 如果正在进行动画，直接返回
    if (isAnimating) {
      return
    }

    // Colors are refreshed before the fade begins, so the controls appear with the right icon.
    if (show) {
      refreshBackColor()
      isAnimating = true
      // 当要显示时，首先将本体的 View 设置可见
      binding.controlsLayer.visibility = View.VISIBLE
      // 创建一个ValueAnimator，它会从0变到1
      val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300L
        interpolator = DecelerateInterpolator()
        addUpdateListener { animation ->
          val alpha = animation.animatedValue as Float
          binding.controlsLayer.alpha = alpha
        }
        addListener(object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {
            LogUtils2.logDebug("ImagePreviewActivity", "animation start")
          }

          // Alpha is forced to 1 in case the last animation frame stopped short of it.
          override fun onAnimationEnd(animation: Animator) {
            isAnimating = false
            binding.controlsLayer.alpha = 1f
            LogUtils2.logDebug("ImagePreviewActivity", "animation end, visibility：${binding.controlsLayer.visibility}")
          }

          // Cancel clears the flag and leaves alpha wherever the fade stopped.
          override fun onAnimationCancel(animation: Animator) {
            isAnimating = false
            LogUtils2.logDebug("ImagePreviewActivity", "cancel animation")
          }

          override fun onAnimationRepeat(animation: Animator) {}
        }
        )
      }
      animator.start()
    } else {
      isAnimating = true
      // 创建一个ValueAnimator，它会从1变到0
      val animator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = 300L
        interpolator = DecelerateInterpolator()
        addUpdateListener { animation ->
          val alpha = animation.animatedValue as Float
          binding.controlsLayer.alpha = alpha
        }
        addListener(object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {
            LogUtils2.logDebug("ImagePreviewActivity", "hide animation start")
          }

          override fun onAnimationEnd(animation: Animator) {
            isAnimating = false
            // GONE drops the layer from layout and touch, and tap handlers then read it as hidden.
            binding.controlsLayer.visibility = View.GONE
            binding.controlsLayer.alpha = 0f
            LogUtils2.logDebug("ImagePreviewActivity", "hide animation end, visibility：${binding.controlsLayer.visibility}")
          }

          override fun onAnimationCancel(animation: Animator) {
            isAnimating = false
            binding.controlsLayer.visibility = View.GONE
            LogUtils2.logDebug("ImagePreviewActivity", "hide animation cancel")
          }

          override fun onAnimationRepeat(animation: Animator) {}
        }
        )
      }
      animator.start()
    }
  }

  // region listeners
  @SuppressLint("ClickableViewAccessibility")
  private fun bindListeners() {
    val activity = this

    binding.compareBtn.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
      override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        LogUtils2.logDebug("ImagePreviewActivity", "onCheckedChanged $isChecked")

        // 更新布局以显示对比模式
        updateCompareMode(isChecked)
        // Every page rescales for its new size through the payload path, without a reload.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, "autoScale")

        // When checked, both button states use checkColor. When unchecked, both take the color
        // refreshBackColor last chose.
        if (isChecked) {
          binding.compareBtn.setCheckedBackgroundColor(checkColor)
          binding.compareBtn.setUncheckedBackgroundColor(checkColor)
        } else {
          binding.compareBtn.setCheckedBackgroundColor(backgroundColorOverride ?: uncheckColorNormal)
          binding.compareBtn.setUncheckedBackgroundColor(backgroundColorOverride ?: uncheckColorNormal)
        }
      }
    })

    binding.backBtn.setOnClickListener {
      // Skips the click when isDuplicateClick reports it. Otherwise it goes through the
      // dispatcher, so the back callback sets the result.
      if (CommonUtils.isDuplicateClick()) return@setOnClickListener
      onBackPressedDispatcher.onBackPressed()
    }
    binding.originIv.setOnClickListener {
      // Controls and bars toggle together. A hidden layer is shown, and passing barsHidden shows
      // hidden bars or hides visible ones, which flips the flag for the next tap.
      animateControlsVisibility(binding.controlsLayer.visibility != View.VISIBLE)
      setSystemBarsVisible(barsHidden)
    }
    binding.originIv.setOnStateChangedListener(object : ScaleImageView.OnScaleStateListener {
      override fun onScaleStateChanged() {
        // Any scale state change hides the controls and the system bars.
        activity.animateControlsVisibility(false)
        activity.setSystemBarsVisible(false)
      }
    })

    binding.compareBtn.doOnPreDraw {
      // The width is only known after layout. The text gets the button width minus dp_44; for
      // example, a 300 px button at 3x density leaves 300 - 132 = 168 px.
      binding.compareBtn.setTextMaxWidth(binding.compareBtn.width - resources.getDimensionPixelSize(R.dimen.dp_44))
    }
  }

  // endregion

  private fun configureForPreviewType(previewData: PreviewData) {
    // The IMAGES type keeps overscroll and the indicator. Every other type disables overscroll and
    // hides the indicator.
    if (previewData.previewType == PreviewType.IMAGES) {
      return
    }

    binding.viewPager.setOverScrollEnable(false)

    binding.indicator.visibility = View.INVISIBLE
  }

  private fun setupWindowInsets() {
    val activity = this

    insetsController = WindowCompat.getInsetsController(window, window.decorView)?.apply {
      // Passing false keeps the status bar icons in their light style.
      isAppearanceLightStatusBars = false
    }

    ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsets ->
      val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
      LogUtils2.logDebug("ImagePreviewActivity", "insets.bottom = ${systemBarsInsets.bottom}")
      // Only a non-zero bottom inset moves the indicator, setting its margin to dp_16 plus the
      // inset, for example 48 + 63 = 111 px. A zero inset leaves the previous margin in place.
      if (systemBarsInsets.bottom != 0) {
        val baseMargin = activity.resources.getDimensionPixelSize(R.dimen.dp_16)
        val layoutPager = binding.indicator.layoutParams as FrameLayout.LayoutParams
        layoutPager.bottomMargin = baseMargin + systemBarsInsets.bottom
        binding.indicator.layoutParams = layoutPager
      }

      // Consuming the insets stops them from reaching child views.
      WindowInsetsCompat.CONSUMED
    }
  }

  /**
   * 控制状态栏和导航栏的可见性
   *
   * @param isVisible true 为显示，false 为隐藏
   */
  private fun setSystemBarsVisible(isVisible: Boolean) {
    // 隐藏后，滑动时临时显示系统栏
    insetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    if (isVisible) {
      insetsController?.show(WindowInsetsCompat.Type.navigationBars())
      insetsController?.show(WindowInsetsCompat.Type.statusBars())
      barsHidden = false
    } else {
      insetsController?.hide(WindowInsetsCompat.Type.navigationBars())
      insetsController?.hide(WindowInsetsCompat.Type.statusBars())
      barsHidden = true
    }
  }

  private fun restoreState() {
    // Applies the starting barsHidden value, which hides the bars at launch.
    setSystemBarsVisible(barsHidden)
    // bindListeners has already run, so a change here fires onCheckedChanged, which starts an
    // animated compare update and sets the toggle colors. The next call then applies the layout
    // without animation.
    binding.compareBtn.isChecked = isCompare
    updateCompareMode(isCompare, false)
  }

  inner class PreviewAdapter(private val imageUrls: List<String>) :
    RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {
    /**
     * Set by the activity in setupViewPager. It gets the page index once that page's bitmap is
     * ready to draw.
     */
    private var listener: OnImageShownListener? = null

    /**
     * ViewHolder 用于保存每个分页项的视图引用。
     */
    inner class PreviewViewHolder(val container: LinearLayout) : RecyclerView.ViewHolder(container)

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
      LogUtils2.logDebug("ImagePreviewActivity", "onBindViewHolder pos = $position")
      val imageView = holder.container.findViewById<ScaleImageView>(R.id.image_view)
      /**
       * Listeners are set on every bind because holders are recycled across positions.
       */
      imageView.setOnStateChangedListener(object : ScaleImageView.OnScaleStateListener {
        override fun onScaleStateChanged() {
          animateControlsVisibility(false)
          setSystemBarsVisible(false)
        }
      })
      /**
       * When the controls are hidden, binding the current page fades them back in.
       */
      if (binding.controlsLayer.visibility != View.VISIBLE && position == currentPosition) {
        animateControlsVisibility(true)
      }
      imageView.setOnClickListener {
        // 当 controlsLayer 可见时，隐藏控制层；反之，显示控制层
        animateControlsVisibility(binding.controlsLayer.visibility != View.VISIBLE)
        setSystemBarsVisible(barsHidden)
      }
      /**
       * Clears any request still tied to this recycled view, so an earlier page's bitmap cannot
       * land here.
       */
      Glide.with(imageView.context).clear(imageView)
      loadImage(imageView, imageUrls[position], position)
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int, payloads: List<Any>) {
      // With no payload this is a full bind. The RecyclerView.Adapter default forwards it to the
      // two-argument onBindViewHolder.
      if (payloads.isEmpty()) {
        super.onBindViewHolder(holder, position, payloads)
      } else {
        val imageView = holder.container.findViewById<ScaleImageView>(R.id.image_view)
        for (payload in payloads) {
          // Only the "autoScale" payload is handled; any other payload does nothing.
          if (payload == "autoScale") {
            imageView.autoScale()
          }
        }
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
      val view =
        LayoutInflater.from(parent.context).inflate(R.layout.item_image_preview, parent, false)
      // The item layout's root must be a LinearLayout, or this cast throws.
      return PreviewViewHolder(view as LinearLayout)
    }

    override fun getItemCount(): Int {
      return imageUrls.size
    }

    fun setOnImageShownListener(listener: OnImageShownListener) {
      this.listener = listener
    }

    private fun loadImage(imageView: ImageView, imageUrl: String?, position: Int) {
      Glide.with(imageView.context)
        .asBitmap()
        .load(imageUrl)
        .override(6000, 6000)
        .downsample(DownsampleStrategy.AT_MOST)
        .error(R.drawable.image_placeholder_error)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .listener(object : RequestListener<Bitmap?> {
          override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: ImageTarget<Bitmap?>?,
            dataSource: DataSource,
            isFirstResource: Boolean
          ): Boolean {
            val width = resource?.width
            val height = resource?.height
            LogUtils2.logDebug("ImagePreviewActivity", "resource $width x $height}, dataSource:$dataSource")
            // Waiting for pre-draw means the bitmap is laid out before refreshBackColor measures
            // the page's image rect.
            imageView.doOnPreDraw {
              listener?.onImageShown(position)
            }
            // Returning false lets Glide put the bitmap into the view as usual.
            return false
          }

          override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: ImageTarget<Bitmap?>,
            isFirstResource: Boolean
          ): Boolean {
            // Returning false lets Glide show the error drawable.
            return false
          }
        })
        .into(imageView)
    }
  }

  /**
   * Reports a page index once that page's bitmap is ready and about to be drawn.
   */
  interface OnImageShownListener {
    fun onImageShown(position: Int)
  }

  companion object {
    /**
     * 启动预览
     *
     * @param context  上下文
     * @param data     预览数据
     * @param launcher 用于启动预览的 ActivityResultLauncher
     */
    fun launch(context: Context, data: PreviewData, launcher: ActivityResultLauncher<Intent>) {
      val intent = Intent(context, ImagePreviewActivity::class.java)
      val bundle = Bundle()
      // The key "extra_data" must match the one onCreate reads.
      bundle.putParcelable("extra_data", data)
      intent.putExtras(bundle)

      // 使用 ActivityResultLauncher 启动预览
      launcher.launch(intent)
      // The slide-in override applies only when the caller is an Activity; other contexts skip it.
      if (context is Activity) {
        (context as Activity).overridePendingTransition(R.anim.slide_in_from_right, 0)
      }
    }
  }
}
