/*
 * Shows a list of StylizationThumbnail items as bordered, rounded preview cells, loads each
 * preview bitmap with Glide, and tracks one selected item by its imagePreviewUrl. setThumbnails
 * replaces the data and fixes the cell shape once. onBindViewHolder sizes each cell from that
 * shape, styles its border by selection state and wires its click handler. loadImage stores a load
 * state in each ImageView's tag, keyed by the view's own id, and the click handler reads that tag
 * to retry a failed load. selectThumbnail changes the selection from outside, rebinds every cell
 * and scrolls only when the chosen cell is not fully inside the padded area.
 */
package com.oplus.aipaint.stylization.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.oplus.aipaint.base.R.dimen
import com.oplus.aipaint.base.R.plurals
import com.oplus.aipaint.base.network.api.entity.StylizationThumbnail
import com.oplus.aipaint.base.widget.GradientBorderFrameLayout
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.stylization.R
import com.oplus.aipaint.stylization.R.drawable
import com.oplus.aipaint.stylization.entity.ThumbnailShape
import com.oplus.graphics.OplusPath
import interpolator.PanelInterpolator

class ThumbnailAdapter(
    private val thumbnailRecyclerView: RecyclerView,
    private val onThumbnailSelected: (StylizationThumbnail) -> Unit
) : RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {

    companion object {
        private const val TAG = "ThumbnailAdapter"
    }

    /**
     * Owned by the adapter: setThumbnails copies the caller's elements into it, so later changes
     * to the caller's list do not show here.
     */
    private var thumbnails = mutableListOf<StylizationThumbnail>()
    /**
     * Matched by imagePreviewUrl rather than by identity, so the highlight survives a
     * setThumbnails call whose new items carry the same URL.
     */
    private var selectedThumbnail: StylizationThumbnail? = null
    /**
     * Stays SHAPE_NONE until a call to setThumbnails passes another value; while it is SHAPE_NONE,
     * cells fall back to the square size.
     */
    private var thumbnailShape: ThumbnailShape = ThumbnailShape.SHAPE_NONE
    /**
     * Read lazily on first use; selected cells use the full width and other cells use half of it.
     */
    private val borderWidth by lazy {
        AppContextHolder.instance.resources.getDimensionPixelSize(dimen.dp_1).toFloat()
    }
    private val borderRadius by lazy {
        AppContextHolder.instance.resources.getDimensionPixelSize(dimen.dp_6).toFloat()
    }

    inner class ThumbnailViewHolder(private val container: View) : RecyclerView.ViewHolder(container) {
        fun getContainerView(): View {
            return container
        }
    }

    /**
     * 更新缩略图列表
     * @param thumbnails 新的缩略图列表
     * @param thumbnailShape 缩略图形状，仅在尚未设置时生效
     */
    fun setThumbnails(thumbnails: List<StylizationThumbnail>, thumbnailShape: ThumbnailShape) {
        LogUtils2.logDebug(TAG, "updateThumbnails:${thumbnails.size}")
        // The shape comes from the first call that passes something other than SHAPE_NONE, and
        // later values are ignored, so cell sizes never change once they are set.
        if (this.thumbnailShape == ThumbnailShape.SHAPE_NONE) {
            this.thumbnailShape = thumbnailShape
        }
        this.thumbnails.clear()
        this.thumbnails.addAll(thumbnails)
        // Every cell is rebound. selectedThumbnail is not cleared, so a new list that holds the
        // same URL keeps that cell highlighted.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = thumbnails.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_thumbnail, parent, false) as LinearLayout
        return ThumbnailViewHolder(itemView)
    }

    @SuppressLint("NotifyDataSetChanged", "com.oplus.aipaint:string_length_desc")
    override fun onBindViewHolder(holder: ThumbnailViewHolder, pos: Int) {
        // Reads the holder's current bindingAdapterPosition instead of the pos argument, and skips
        // binding when the holder is detached from the adapter.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val thumbnail = thumbnails[position]
        val thumbnailIv = holder.getContainerView().findViewById<ImageView>(R.id.iv_thumbnail)
        val selected = thumbnail.imagePreviewUrl == selectedThumbnail?.imagePreviewUrl
        val dividerIv = holder.getContainerView().findViewById<ImageView>(R.id.dividerIv)
        val borderLt = holder.getContainerView().findViewById<GradientBorderFrameLayout>(R.id.borderLt)
        val lp = borderLt.layoutParams as LinearLayout.LayoutParams
        // For example, SHAPE_PORTRAIT gives a cell of dp_30 by dp_40 pixels, and SHAPE_LANDSCAPE
        // swaps those two values.
        val (width, height) = calculateThumbnailSize(borderLt.context)
        lp.width = width
        lp.height = height
        borderLt.layoutParams = lp
        // For example, if dp_1 resolves to 3 px, a selected cell gets a 3f border and every other
        // cell gets 1.5f.
        val curBorderWidth = if (selected) {
            borderWidth
        } else {
            borderWidth / 2f
        }
        // A new provider is made on each bind because it captures this bind's border width. The
        // clip is inset by half the border on each side, so a 36 by 36 px view with a 2f border
        // clips to the rect from 1 to 35. A view of zero size leaves the outline unset.
        thumbnailIv.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                val w = view?.width ?: 0
                val h = view?.height ?: 0
                if (w != 0 && h != 0 && outline != null) {
                    val path = Path()
                    val rectF = RectF(curBorderWidth / 2f, curBorderWidth / 2f, w - curBorderWidth / 2f, h - curBorderWidth / 2f)
                    OplusPath(path).addSmoothRoundRect(rectF, borderRadius, borderRadius, 1.5f, Path.Direction.CCW)
                    outline.setPath(path)
                }
            }
        }
        // Without this flag the outline path would not clip the image, and its corners would show
        // square.
        thumbnailIv.clipToOutline = true

        // 设置缩略图，tag 记录加载状态：1 加载中，2 加载成功，3 加载失败
        thumbnailIv.setTag(thumbnailIv.id, 1)
        // Starts with force left true, so the first failure triggers one automatic retry before
        // the cell is marked as failed.
        loadImage(thumbnailIv, thumbnail.imagePreviewUrl, lp.width, lp.height)

        // 设置边框
        borderLt.setWeight(1.5f)
        borderLt.setBorderWidth(curBorderWidth)
        borderLt.setRadius(borderRadius)
        borderLt.setBorderStyle(if (selected) {
            2
        } else {
            1
        })
        borderLt.setBorderVisible(true)

        // 设置点击事件
        holder.itemView.setOnClickListener {
            // 更新选中状态
            if (selectedThumbnail?.imagePreviewUrl != thumbnail.imagePreviewUrl) {
                // The selection is stored before the callback runs, so a call to
                // getSelectedThumbnail inside the callback returns this item. This handler does
                // not rebind any cells.
                selectedThumbnail = thumbnail
                onThumbnailSelected(thumbnail)
            }
            // 加载失败时点击重新加载
            if (thumbnailIv.getTag(thumbnailIv.id) as Int == 3) {
                loadImage(
                    thumbnailIv,
                    thumbnail.imagePreviewUrl,
                    lp.width,
                    lp.height,
                    true
                )
            }
        }
        // The plural quantity and the arguments are 1-based. For example, the third of five items
        // passes quantity 3 and the arguments 3 and 5.
        holder.itemView.contentDescription = AppContextHolder.instance.resources.getQuantityString(plurals.preview_title_desc, position + 1, position + 1, thumbnails.size)

        // 设置分割线
        if (thumbnails.size - 1 > position) {
            val nextItem = thumbnails[position + 1]
            dividerIv.visibility = if (nextItem.taskId != thumbnail.taskId) View.VISIBLE else View.GONE
        } else {
            dividerIv.visibility = View.GONE
        }
    }

    /**
     * Grows for the adapter's lifetime and is never cleared, so the fade-in plays only the first
     * time a given URL loads successfully.
     */
    private val loadedUrls = mutableSetOf<String>()
    /**
     * Holds at most one queued retry for each ImageView, so a recycled view can cancel a retry
     * that still targets its previous URL.
     */
    private val pendingRetries = mutableMapOf<ImageView, Runnable>()

    private fun loadImage(
        image: ImageView,
        url: String,
        width: Int,
        height: Int,
        force: Boolean = true
    ) {
        LogUtils2.logDebug(TAG, "loadImage:start $force,$image")
        // Drops any queued retry and the previous Glide request, so a recycled view does not later
        // receive a bitmap or a retry meant for another URL.
        pendingRetries.remove(image)?.let { image.removeCallbacks(it) }
        Glide.with(image.context).clear(image)
        // The request is decoded at the cell's pixel size through override, and the placeholder
        // drawable also serves as the error image.
        Glide.with(image.context).asBitmap().load(url)
            .placeholder(drawable.bg_thumbnail_place_holder)
            .error(drawable.bg_thumbnail_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL).override(
                width,
                height
            ).listener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap?>,
                    isFirstResource: Boolean
                ): Boolean {
                    LogUtils2.logError(TAG, "loadImage:onLoadFailed:$force")
                    // The first failure posts a retry with force false to the view's message
                    // queue, so it runs after this callback returns. The retry removes itself from
                    // the map before loading, and its own failure marks the tag as 3.
                    if (force) {
                        val retry = Runnable {
                            pendingRetries.remove(image)
                            loadImage(image, url, width, height, false)
                        }
                        pendingRetries[image] = retry
                        image.post(retry)
                    } else {
                        image.setTag(image.id, 3)
                    }
                    // Returning false lets Glide go on to apply the error drawable to the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // The measured height is used only in the log line.
                    val newHeight = image.measuredHeight
                    LogUtils2.logDebug(TAG, "loadImage: $newHeight,dataSource:$dataSource,$image")
                    image.setTag(image.id, 2)
                    // A first successful load of this URL fades the image in over 300 ms. A later
                    // load of the same URL, for example after the view is rebound, sets the image
                    // to full opacity straight away.
                    if (!loadedUrls.contains(url)) {
                        // 首次加载，执行动画
                        image.alpha = 0f
                        image.animate().alpha(1f).setDuration(300)
                            .setInterpolator(PanelInterpolator()).start()
                        loadedUrls.add(url)
                    } else {
                        // 已经加载过，禁用动画
                        image.alpha = 1f
                    }
                    return false
                }
            }).into(image)
    }

    private fun calculateThumbnailSize(context: Context): Pair<Int, Int> {
        LogUtils2.logDebug(TAG, "calculateThumbnailSize:$thumbnailShape")
        // SHAPE_NONE and any other value not listed here give a square cell of dp_36 by dp_36.
        return when (thumbnailShape) {
            ThumbnailShape.SHAPE_PORTRAIT -> {
                context.resources.getDimensionPixelSize(dimen.dp_30) to context.resources.getDimensionPixelSize(dimen.dp_40)
            }

            ThumbnailShape.SHAPE_LANDSCAPE -> {
                context.resources.getDimensionPixelSize(dimen.dp_40) to context.resources.getDimensionPixelSize(dimen.dp_30)
            }

            else -> {
                context.resources.getDimensionPixelSize(dimen.dp_36) to context.resources.getDimensionPixelSize(dimen.dp_36)
            }
        }
    }

    /**
     * Follows the same shape rule, so it returns the square width until a shape has been set.
     */
    fun getThumbnailWidth(context: Context): Int {
        return calculateThumbnailSize(context).first
    }

    /**
     * 更新当前选中的缩略图
     * @param imagePreviewUrl 选中缩略图的预览地址
     */
    @SuppressLint("NotifyDataSetChanged")
    fun selectThumbnail(imagePreviewUrl: String?) {
        // A null or empty URL leaves the current selection unchanged.
        if (imagePreviewUrl.isNullOrEmpty()) {
            LogUtils2.logWarn(TAG, "updateThumbnail: thumbnail is null")
            return
        }
        // If no item has this URL, nothing changes: there is no rebind and no scroll.
        val thumbnail = thumbnails.firstOrNull { it.imagePreviewUrl == imagePreviewUrl }
        if (thumbnail != null) {
            LogUtils2.logDebug(TAG, "updateThumbnail: update")
            selectedThumbnail = thumbnail
            // Every cell is rebound so that both the old and the new selected cells redraw their
            // borders.
            notifyDataSetChanged()
            scrollToSelectedPosition()
        }
    }

    fun getSelectedThumbnail(): StylizationThumbnail? {
        return selectedThumbnail
    }

    private fun scrollToSelectedPosition() {
        // indexOf compares with equals. selectedThumbnail was taken from this same list, so in
        // this path the lookup finds it.
        val position = thumbnails.indexOf(selectedThumbnail)
        if (position == -1) {
            LogUtils2.logWarn(TAG, "updateThumbnail: position not found")
            return // 如果未找到位置，直接返回
        }

        // 获取 RecyclerView 的 LayoutManager，不是 LinearLayoutManager 时直接返回
        val layoutManager = thumbnailRecyclerView.layoutManager as? LinearLayoutManager ?: return

        // 获取指定位置的 View，可能为 null（如果 View 没有附加到 RecyclerView 上）
        val targetView = layoutManager.findViewByPosition(position)

        // 如果目标 View 为 null，表示该 View 不在屏幕上，需要滚动
        if (targetView == null) {
            // A null view means the cell is not laid out, so control falls through to the smooth
            // scroll at the end.
            LogUtils2.logDebug(TAG, "updateThumbnail: position $position is not visible, need scroll")
        } else {
            // 获取 RecyclerView 的内边距
            val padding = thumbnailRecyclerView.paddingLeft
            val paddingEnd = thumbnailRecyclerView.paddingRight

            // 计算 RecyclerView 的有效显示区域（左边到右边减去内边距）
            val rvStart = padding
            // For example, with a width of 400 and padding of 16 on each side, the visible range
            // is 16 to 384. A cell spanning 370 to 406 is then only partly visible and triggers
            // the scroll.
            val rvEnd = thumbnailRecyclerView.width - paddingEnd

            // 获取目标 View 的左右边界
            val start = targetView.left
            val end = targetView.right

            // 判断目标 View 是否完全在显示区域内
            val isFullyVisible = start >= rvStart && end <= rvEnd
            if (!isFullyVisible) {
                LogUtils2.logDebug(TAG, "updateThumbnail: position $position is partially visible, need scroll")
            }
            // 如果完全可见，则不需要滚动
            if (isFullyVisible) {
                LogUtils2.logDebug(TAG, "updateThumbnail: position $position is fully visible, skip scroll")
                return
            }
        }

        // 使用 smoothScrollToPosition 平滑滚动到指定位置
        thumbnailRecyclerView.smoothScrollToPosition(position)
    }
}
