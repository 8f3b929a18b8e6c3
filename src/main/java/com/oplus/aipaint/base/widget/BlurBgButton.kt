/*
 * A rounded container view that inflates a background, an icon, a blur layer and a loading
 * animation as its children, and shows a pressed background while touched. Construction reads
 * styleable attributes once, with default drawables as fallbacks. It then installs the outline,
 * the blur render effect, the button accessibility role and the touch listener. Later setters
 * replace the stored drawables and push them to the children at once. showLoading and hideLoading
 * swap the icon and the animation.
 */
package com.oplus.aipaint.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.oplus.aipaint.base.R
import com.oplus.view.OplusViewBackgroundRenderEffect
import databinding.BlurBgButtonBinding
import feedback.TouchFeedback

/**
 * The touch listener below only swaps backgrounds and returns false, so normal click handling
 * still runs after it.
 */
@SuppressLint("ClickableViewAccessibility")
class BlurBgButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in setupAttributes from init, so it is ready before any public setter can run.
     */
    private lateinit var binding: BlurBgButtonBinding

    private var iconDrawable: Drawable? = null
    /**
     * Both backgrounds are kept so the touch listener can swap between them; setBackgrounds
     * replaces them.
     */
    private var normalBackground: Drawable? = null
    private var pressBackground: Drawable? = null
    /**
     * Corner radius in pixels, read on every outline request; 0 gives square corners.
     */
    private var outlineRadius = 0f
    private var blurRadius = 0f

    /**
     * These fields are declared before init, so their initializers run first and cannot overwrite
     * what setupAttributes assigns.
     */
    init {
        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        // Passing this as parent puts the bound children directly inside this layout.
        binding = BlurBgButtonBinding.inflate(LayoutInflater.from(context), this)

        // The default style arguments are 0, so the constructor's defStyleAttr is not used for
        // these reads.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BlurBgButton, 0, 0)

        iconDrawable = typedArray.getDrawable(R.styleable.BlurBgButton_iconRes)
            ?: ResourcesCompat.getDrawable(typedArray.resources, R.drawable.icon_compare, null)
        normalBackground = typedArray.getDrawable(R.styleable.BlurBgButton_blurBackground)
            ?: ResourcesCompat.getDrawable(typedArray.resources, R.drawable.bg_compare_button, null)
        // Without this attribute, the pressed background is the same default drawable as the
        // normal one, so pressing shows no change.
        pressBackground = typedArray.getDrawable(R.styleable.BlurBgButton_blurPressBackground)
            ?: ResourcesCompat.getDrawable(typedArray.resources, R.drawable.bg_compare_button, null)
        // getDimension returns pixels, so dp values in XML are already converted.
        outlineRadius = typedArray.getDimension(R.styleable.BlurBgButton_outlineRadius, 0f)
        blurRadius = typedArray.getDimension(R.styleable.BlurBgButton_blurRadius, 0f)
        // Recycled after the last read; reading the array after this is not allowed.
        typedArray.recycle()

        binding.compareBg.background = normalBackground
        binding.compareIcon.setImageDrawable(iconDrawable)

        // 外轮廓设置
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Uses the view's current size on each call, so the corners follow resizes.
                outline.setRoundRect(0, 0, view.width, view.height, outlineRadius)
            }
        }

        // 模糊效果
        val blurEffect =
            RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP)
        // Layout preview skips the vendor blur call.
        if (!isInEditMode) {
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(blurEffect, binding.blurView)
        }

        accessibilityDelegate = object : AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View, info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Reporting the Button class makes screen readers announce this view as a button.
                info.className = Button::class.java.name
                info.contentDescription = contentDescription //设置talkBack朗读文案
            }
        }
        // Created once and shared by all later touch events.
        val touchFeedback = TouchFeedback(this, 0)
        setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    binding.compareBg.background = pressBackground
                    touchFeedback.onPressStateChanged(true)
                }

                // CANCEL also restores the normal state, so a gesture taken over by a parent does
                // not leave the button looking pressed.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    binding.compareBg.background = normalBackground
                    touchFeedback.onPressStateChanged(false)
                }

                else -> {}
            }
            // Returning false lets the event continue to onTouchEvent and any click listener.
            false
        }
    }

    /**
     * 设置按钮背景颜色
     */
    fun setBackgrounds(@DrawableRes bgId: Int, @DrawableRes bgPressId: Int) {
        // The normal background shows at once; the pressed one is used from the next ACTION_DOWN.
        normalBackground = ResourcesCompat.getDrawable(context.resources, bgId, null)
        pressBackground = ResourcesCompat.getDrawable(context.resources, bgPressId, null)
        binding.compareBg.background = normalBackground
    }

    /**
     * 展示loading状态
     */
    fun showLoading() {
        // INVISIBLE keeps the icon's space, so the layout does not shift while loading.
        binding.compareIcon.visibility = INVISIBLE
        binding.loadingAnim.visibility = VISIBLE
        // Resumes from the current frame, which is 0 after hideLoading.
        binding.loadingAnim.resumeAnimation()
    }

    /**
     * 隐藏loading状态
     */
    fun hideLoading() {
        binding.compareIcon.visibility = VISIBLE
        binding.loadingAnim.visibility = GONE
        binding.loadingAnim.pauseAnimation()
        // Rewinding means the next showLoading starts from the first frame.
        binding.loadingAnim.setFrame(0)
    }

    /**
     * 添加内部padding
     */
    fun applyPadding() {
        // The same padding goes on all four sides of the background and the animation; repeated
        // calls give the same result.
        val padding = resources.getDimensionPixelSize(R.dimen.compare_btn_padding)
        binding.compareBg.setPadding(padding, padding, padding, padding)
        binding.loadingAnim.setPadding(padding, padding, padding, padding)
    }

    /**
     * 设置按钮icon
     */
    fun setIconRes(@DrawableRes id: Int) {
        iconDrawable = ResourcesCompat.getDrawable(context.resources, id, null)
        binding.compareIcon.setImageDrawable(iconDrawable)
    }

    /**
     * 设置loading Anim
     */
    fun setLoadingAnim(isDark: Boolean) {
        // Only picks the animation asset; playback starts in showLoading.
        if (isDark) {
            binding.loadingAnim.setAnimation("circle_loading_dark.json")
        } else {
            binding.loadingAnim.setAnimation("circle_loading_light.json")
        }
    }
}
