/*
 * Adapts a list of guide pages into RecyclerView items, each with an optional image, a title and a
 * description. The page list is copied once at construction. The margin and image-height settings
 * are shared by every item. Each setter triggers a full rebind, so new values also reach pages
 * already on screen.
 */
package com.garberex.appcompat.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.support.dialog.R
import kotlin.math.roundToInt

class GuidePagerAdapter(
    private val context: Context,
    items: List<GuidePageItem>
) : RecyclerView.Adapter<GuidePagerAdapter.PageViewHolder>() {

    // ==================== 内部状态 ====================
    private var marginLeft = 0
    private var marginTop = 0
    private var marginRight = 0
    /**
     * Margins are raw pixels; only the image height is kept in dp and converted at bind time.
     */
    private var marginBottom = 16
    private var imageHeightDp = 328

    // ==================== 数据源 ====================
    private val items: MutableList<GuidePageItem> = mutableListOf()

    /**
     * Copies the caller's list into this adapter's own list, so later changes to the caller's list
     * are not seen here.
     */
    init {
        // 初始化时添加所有引导页数据
        this.items.addAll(items)
    }

    /**
     * Scales dp by screen density and rounds, e.g. 328 dp at density 2.75 gives 902 px.
     */
    private fun Int.toPx(context: Context): Int {
        val density = context.resources.displayMetrics.density
        return (this * density).roundToInt()
    }

    // ==================== 提供给外部的调整方法 ====================

    /**
     * 设置引导页图片的高度（单位：dp）。
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setImageHeightDp(heightDp: Int) {
        imageHeightDp = heightDp
        notifyDataSetChanged() // 刷新所有 item
    }

    /**
     * 设置引导页图片的外边距（单位：px）。
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        marginLeft = left
        marginTop = top
        marginRight = right
        marginBottom = bottom
        notifyDataSetChanged() // 刷新所有 item
    }

    // ==================== ViewHolder 相关 ====================

    /**
     * ViewHolder：持有单页引导页的视图引用（图片、标题、描述）。
     */
    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.pager_item_im)
        val titleView: TextView = itemView.findViewById(R.id.guide_tips_title)
        val descriptionView: TextView = itemView.findViewById(R.id.guide_tips_description)
    }

    /**
     * 创建 ViewHolder：加载布局 R.layout.coui_guide_page_item。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.coui_guide_page_item, parent, false)
        return PageViewHolder(view)
    }

    /**
     * 绑定数据到 ViewHolder：
     * - 设置图片资源
     * - 设置标题与描述文案
     * - 应用外边距与图片高度
     */
    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // RecyclerView passes a position from 0 until getItemCount().
        val item = items[position]

        // 设置图片资源（若为0则不显示）
        if (item.imageRes != 0) {
            holder.imageView.setImageResource(item.imageRes)
            holder.imageView.visibility = View.VISIBLE
        } else {
            holder.imageView.visibility = View.GONE
        }

        // 标题与描述
        holder.titleView.text = item.title
        holder.descriptionView.text = item.description
        // Uses 48 dp on each side, e.g. 144 px at density 3, and reapplies it on every bind.
        holder.descriptionView.setPadding(48.toPx(context), 0, 48.toPx(context), 0)
        // 应用 ImageView 的外边距与高度
        val lp = holder.imageView.layoutParams
        (lp as? ViewGroup.MarginLayoutParams)?.let {
            it.setMargins(marginLeft, marginTop, marginRight, marginBottom)
            it.height = imageHeightDp.toPx(context)
            holder.imageView.layoutParams = it
        }
    }

    /**
     * 获取数据项总数。
     */
    override fun getItemCount(): Int = items.size
}
