/*
 * A horizontal pager of rounded preview images, one page per stylization thumbnail, loaded with
 * Glide. Callers hand in the list through setThumbnails and steer the selection with
 * updateThumbnail (matched by preview URL) or selectPosition; all of these run posted on the
 * view's message queue. Page changes update currentThumbnail and report it through
 * thumbnailChangeCallback. After scrolling settles or the size changes, the current page gets a
 * one-time center-crop animation through an adapter payload. A per-page tag records loading,
 * success or error, which decides whether a tap opens the image or retries the load.
 */
package com.oplus.aipaint.base.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.garberex.appcompat.viewpager.d
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.network.api.entity.StylizationThumbnail
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.bumptech.glide.request.target.Target

class ImagePreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Pager that hosts one ThumbnailAdapter2 page per entry of thumbnails.
     */
    private val viewPager: COUIViewPager2
    private val adapter: ThumbnailAdapter2
    /**
     * Owned copy of the latest list; it is cleared and refilled in place, so the adapter, which
     * reads this same field, sees every update.
     */
    private var thumbnails: MutableList<StylizationThumbnail> = mutableListOf()
    /**
     * Tracks the selected entry by reference, and indexOf on it turns it back into a position.
     */
    private var currentThumbnail: StylizationThumbnail? = null
    private var onItemClickListener: ((Int) -> Unit)? = null
    private var thumbnailChangeCallback: ((thumbnail: StylizationThumbnail?) -> Unit)? = null
    /**
     * When true, onPageSelected reports the new thumbnail; when false, it skips one report and
     * sets itself back to true.
     */
    private var notifyEnable = true

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_rounded_image_preview, this, true)
        viewPager = view.findViewById(R.id.viewPager)
        // Taps on a page are forwarded to whatever listener is set at tap time, so
        // setOnItemClickListener may be called after construction.
        adapter = ThumbnailAdapter2(context) {
            onItemClickListener?.invoke(it)
        }
        viewPager.run {
            setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
            setAdapter(this@ImagePreviewView.adapter)
            // The 10dp size is converted to pixels before it goes to the page transformer.
            val pa = context.resources.getDimensionPixelSize(R.dimen.dp_10)
            setPageTransformer(d(pa))
            o(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    LogUtils2.logDebug(TAG, "onPageScrollStateChanged $state")
                    // Waits 200 ms after the pager goes idle before asking the current page for
                    // its center-crop animation.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        viewPager.postDelayed({
                            notifyCenterCropCurrent()
                        }, 200)
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Keeps currentThumbnail in step with swipes; isFromViewPager=true stops it
                    // from moving the pager again.
                    setSelectedPosition(position, true)
                    LogUtils2.logDebug(
                        TAG,
                        "onPageSelected:position:${position},notifyEnable:$notifyEnable"
                    )
                    if (notifyEnable) {
                        thumbnailChangeCallback?.invoke(currentThumbnail)
                    } else {
                        notifyEnable = true
                    }
                }
            })
        }
    }

    fun getCurrentSelectPos(): Int {
        return viewPager.getCurrentItem()
    }

    fun getCurrentThumbnail(): StylizationThumbnail? = currentThumbnail

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Does nothing while the view has no size, or while a selection is still waiting for
        // thumbnails to arrive.
        if (width == 0 || height == 0 || updateWhenBackFromPreviewRunnable != null) {
            return
        }
        // Marks every page as not yet animated, so the center crop can play again at the new size.
        adapter.resetAnimState()
        post {
            refreshAfterSizeChange()
        }
    }

    private fun refreshAfterSizeChange() {
        val currentItem = viewPager.getCurrentItem()
        LogUtils2.logDebug(TAG, "onSizeChanged: currentItem = $currentItem")
        // Setting the same adapter again makes the pager rebuild its pages for the new size; the
        // saved item is then passed back to r without smooth scrolling.
        viewPager.setAdapter(adapter)
        viewPager.r(currentItem, false)
        // The 400 ms delay gives the rebuilt pages time to bind before the center-crop payload is
        // sent.
        postDelayed({
            notifyCenterCropItem(currentItem)
        }, 400)
    }

    private fun notifyCenterCropItem(currentItem: Int) {
        // An empty list has no item to notify, so the payload is skipped.
        if (adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(currentItem, PAYLOAD_ANIM_CENTER_CROP)
        }
    }

    fun setSelectedPosition(position: Int, isFromViewPager: Boolean) {
        // Rejects positions past the end; with an empty list size - 1 is -1, so every position
        // from 0 up is rejected.
        if (position > thumbnails.size - 1) {
            LogUtils2.logWarn(TAG, "setSelectedPosition:position is larger than thumbnails.size")
            return
        }
        currentThumbnail = thumbnails[position]
        // Only calls from outside the pager reposition it; a call from onPageSelected is already
        // on the right page.
        if (!isFromViewPager) {
            val firstChild = viewPager.getChildAt(0)
            if (firstChild is RecyclerView) {
                val childCount = firstChild.childCount
                for (index in 0 until childCount) {
                    val child = firstChild.getChildAt(index)
                    // Clears any horizontal offset left on page views before the jump.
                    child.setTranslationX(0f)
                }
            }
            LogUtils2.logDebug(TAG, "setSelectedPosition: currentItem = $position")
            viewPager.r(position, false)
        }
    }

    /**
     * Unlike notifyCenterCropItem, this does not check for an empty adapter.
     */
    fun notifyCenterCropCurrent() {
        val currentItem = viewPager.getCurrentItem()
        adapter.notifyItemChanged(currentItem, PAYLOAD_ANIM_CENTER_CROP)
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setThumbnailChangeCallback(callback: (StylizationThumbnail?) -> Unit) {
        thumbnailChangeCallback = callback
    }

    /**
     * Posted so that the list swap runs on the UI thread after any work already queued there.
     */
    fun setThumbnails(thumbnails: List<StylizationThumbnail>) {
        post {
            LogUtils2.logDebug(TAG, "updateImageView")
            updateThumbnailsInternal(thumbnails)
        }
    }

    fun updateThumbnail(imagePreviewUrl: String?) {
        // Null and empty URLs are dropped before anything is posted.
        if (imagePreviewUrl == null || imagePreviewUrl.isEmpty()) {
            LogUtils2.logWarn(TAG, "updateThumbnail:imagePreviewUrl is null")
            return
        }
        post {
            LogUtils2.logDebug(TAG, "updateThumbnail: ")
            updateThumbnailInternal(imagePreviewUrl)
        }
    }

    // Selection requested before the thumbnails arrived; applied on the next update
    private var updateWhenBackFromPreviewRunnable: Runnable? = null

    /**
     * With no thumbnails yet, the request is kept and replayed by updateThumbnailInternal; a later
     * call overwrites an earlier pending one.
     */
    fun selectPosition(position: Int) {
        if (thumbnails.isEmpty()) {
            updateWhenBackFromPreviewRunnable = Runnable {
                restoreFromPreview(position)
            }
        } else {
            restoreFromPreview(position)
        }
    }

    private fun restoreFromPreview(position: Int) {
        // Cleared first so that onSizeChanged and updateThumbnailInternal stop treating the
        // selection as pending.
        updateWhenBackFromPreviewRunnable = null
        val currentPosition = currentThumbnail?.let { thumbnails.indexOf(it) }
        LogUtils2.logDebug(
            TAG,
            "innerUpdateWhenBackFromPreview:position:$position,currentPosition:$currentPosition"
        )
        // indexOf gives -1 when currentThumbnail is not in the list, so -1 never equals a valid
        // position and the selection still moves.
        if (currentPosition == null || currentPosition != position) {
            notifyEnable = true
            setSelectedPosition(position, false)
        }
    }

    private fun updateThumbnailsInternal(thumbnails: List<StylizationThumbnail>) {
        LogUtils2.logDebug(TAG, "updateImageViewInternal")
        // update thumbnails
        this.thumbnails.clear()
        this.thumbnails.addAll(thumbnails)
        // Keeps every page loaded, so swiping does not restart image loads.
        viewPager.setOffscreenPageLimit(thumbnails.size)
        // update viewpager2 position
        if (this.thumbnails.isNotEmpty()) {
            // Each new list resets the selection to the first entry.
            currentThumbnail = thumbnails[0]
            viewPager.r(0, false)
            LogUtils2.logDebug(TAG, "updateImageViewInternal: currentItem = 0")
        }
        adapter.notifyDataSetChanged()
    }

    private fun updateThumbnailInternal(imagePreviewUrl: String) {
        // A pending selectPosition wins: it runs instead of the URL match, and the passed URL is
        // ignored.
        if (updateWhenBackFromPreviewRunnable != null) {
            LogUtils2.logDebug(
                TAG,
                "updateThumbnailInternal:ignore,invoke updateWhenBackFromPreviewRunnable"
            )
            updateWhenBackFromPreviewRunnable?.run()
            return
        }
        val currentPosition = currentThumbnail?.let { thumbnails.indexOf(it) }
        // Example: URLs [a, b, c] with a selected (index 0); passing c gives index 2 and selects
        // it, passing a changes nothing, and an unknown URL gives -1 and is ignored.
        val index = thumbnails.indexOfFirst { it.imagePreviewUrl == imagePreviewUrl }
        LogUtils2.logDebug(TAG, "updateThumbnailInternal:index:$index,currentPosition:$currentPosition")
        if (index != -1 && (currentPosition == null || currentPosition != index)) {
            notifyEnable = true
            setSelectedPosition(index, false)
        }
    }

    /**
     * Inner class, so it reads the outer thumbnails list directly and getItemCount follows it.
     */
    inner class ThumbnailAdapter2(
        private val context: Context,
        private val onImageClickCallback: (position: Int) -> Unit,
    ) : RecyclerView.Adapter<ThumbnailAdapter2.ThumbnailViewHolder>() {
        /**
         * Per-position flag that is true once the center-crop animation has played for the current
         * binding.
         */
        private val animFinishMap = mutableMapOf<Int, Boolean>()

        /**
         * Only clears entries already present; positions that were never bound stay absent, and
         * that reads the same as false.
         */
        fun resetAnimState() {
            animFinishMap.keys.forEach {
                animFinishMap[it] = false
            }
        }

        inner class ThumbnailViewHolder(val container: ConstraintLayout) : RecyclerView.ViewHolder(container)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ThumbnailViewHolder {
            val inflater = LayoutInflater.from(context)
            val inflate =
                inflater.inflate(R.layout.item_main_image, parent, false) as ConstraintLayout
            return ThumbnailViewHolder(inflate)
        }

        override fun onBindViewHolder(
            holder: ThumbnailViewHolder,
            position: Int,
        ) {
            LogUtils2.logDebug(TAG, "onBindViewHolder position $position")
            val scanningView = holder.container.findViewById<ScanningView>(R.id.scanningView)
            val errorTv = holder.container.findViewById<TextView>(R.id.errorTv)
            val imageView = holder.container.findViewById<ScaleImageView>(R.id.image)
            val errorView = holder.container.findViewById<View>(R.id.errorLt)
            val thumbnail = thumbnails[position]
            // A full bind resets the flag, so the next center-crop payload animates again.
            animFinishMap[position] = false
            loadImage(imageView, scanningView, errorView, thumbnail.imagePreviewUrl)
            imageView.setOnClickListener {
                val itemPosition = imageView.getTag(imageView.getId()) as Int
                // The image tag holds the load state; taps only reach the callback after a
                // successful load.
                if (itemPosition == IMAGE_DISPLAY_SUCCESS) {
                    onImageClickCallback(position)
                }
            }
            errorView.setOnClickListener {
                val itemPosition = imageView.getTag(imageView.getId()) as Int
                if (itemPosition == IMAGE_DISPLAY_ERROR) {
                    // Retries only when the last load failed, so taps during loading or after
                    // success do nothing.
                    loadImage(imageView, scanningView, errorView, thumbnail.imagePreviewUrl)
                }
            }
            // Adds 4dp of vertical padding to the error text when the system language code equals
            // "my".
            if (DeviceUtils.getSystemLanguage() == "my") {
                val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.dp_4)
                errorTv?.setPadding(
                    errorTv.paddingLeft,
                    dimensionPixelSize,
                    errorTv.paddingRight,
                    dimensionPixelSize
                )
            }
        }

        override fun onBindViewHolder(
            holder: ThumbnailViewHolder,
            position: Int,
            payloads: MutableList<Any>,
        ) {
            // With no payload, the call falls through to the full bind above.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads)
                return
            }
            val imageView = holder.container.findViewById<ScaleImageView>(R.id.image)
            payloads.forEach {
                if (it == PAYLOAD_ANIM_CENTER_CROP) {
                    val animFinish = animFinishMap[position]
                    // The return leaves the whole method, not just this lambda, so any later
                    // payloads are skipped too; for example, position 2 animates on the first idle
                    // and is skipped on the second, until a rebind or resetAnimState clears its
                    // flag.
                    if (animFinish == true) {
                        LogUtils2.logDebug(TAG, "animFinishMap true $position return")
                        return
                    }
                    animFinishMap[position] = true
                    imageView.animCenterCrop(true)
                }
            }
        }

        override fun getItemCount(): Int {
            return thumbnails.size
        }
    }

    private fun loadImage(
        imageView: ScaleImageView,
        scanningView: ScanningView,
        errorView: View,
        url: String,
    ) {
        LogUtils2.logDebug(TAG, "loadImage")
        // Sets the loading state first, so neither click handler acts until Glide reports back.
        imageView.setTag(imageView.getId(), IMAGE_DISPLAY_LOADING)
        errorView.setVisibility(View.GONE)
        scanningView.startScanning()
        // Cancels any earlier request on this view, so a late result cannot overwrite the new
        // image.
        Glide.with(imageView.context).clear(imageView)
        Glide.with(imageView.context).asBitmap()
            .load(url)
            .timeout(6000)
            .placeholder(R.drawable.bg_image_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(ImageLoadListener(imageView, errorView, scanningView))
            .into(imageView)
    }

    /**
     * Nested rather than inner, so it holds only the three views passed in.
     */
    private class ImageLoadListener(
        private val imageView: ScaleImageView,
        private val errorView: View,
        private val scanningView: ScanningView,
    ) : RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean,
        ): Boolean {
            LogUtils2.logError(TAG, "onLoadFailed")
            imageView.setTag(imageView.getId(), IMAGE_DISPLAY_ERROR)
            errorView.setVisibility(View.VISIBLE)
            scanningView.stopScanning()
            // Returning false lets Glide still apply its own failure handling to the target.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            LogUtils2.logDebug(TAG, "onResourceReady:$dataSource")
            imageView.setTag(imageView.getId(), IMAGE_DISPLAY_SUCCESS)
            errorView.setVisibility(View.GONE)
            scanningView.stopScanning()
            // Returning false lets Glide set the bitmap on the image view itself.
            return false
        }
    }

    /**
     * The display-state values are only compared for equality, never ordered.
     */
    companion object {
        private const val TAG = "ImagePreviewView"
        private const val IMAGE_DISPLAY_LOADING = 1
        private const val IMAGE_DISPLAY_ERROR = 3
        private const val IMAGE_DISPLAY_SUCCESS = 2
        private const val PAYLOAD_ANIM_CENTER_CROP = "PAYLOAD_ANIM_CENTER_CROP"
    }
}
