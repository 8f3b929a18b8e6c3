/*
 * Binds a list of ChartType entries to item_category cells, each showing a name and an icon inside
 * a GradientBorderLayout whose border marks the selected entry. Callers supply data through
 * setOptionItems and mark the selection through setSelectedSubcategory, and both rebind every
 * cell. onBindViewHolder compares each item's subcategory with the stored string to decide the
 * selection. A tap goes only to the registered OnItemClickListener and leaves the selection as it
 * is, so the border moves only when the caller passes the new subcategory back through
 * setSelectedSubcategory. Margins are read from resources at construction and again only in
 * refreshMargins.
 */
package com.oplus.aipaint.chart.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.oplus.aipaint.base.widget.GradientBorderLayout
import com.oplus.aipaint.chart.R
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.chart.entity.ChartSubcategory
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.LogUtils2

class CategoryAdapter :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Looks up the three child views once per inflated cell so binding does not search the
     * hierarchy again.
     */
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: GradientBorderLayout = itemView.findViewById(R.id.root)
        val contentView: TextView = itemView.findViewById(R.id.content_category)
        val iconView: ImageView = itemView.findViewById(R.id.icon_category)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, category: ChartType)
    }

    private var itemClickListener: OnItemClickListener? = null

    /**
     * Pixel size of dp_9, read on first bind and applied as the border corner radius of every
     * cell.
     */
    private val radius: Float by lazy {
        AppContextHolder.applicationContext.resources.getDimensionPixelSize(
            BaseR.dimen.dp_9
        ).toFloat()
    }

    // 分类物品列表（Icon与标题）
    private val items = mutableListOf<ChartType>()
    private var selectedPosition = 0

    // 当前选择的分类（通过 subcategory 匹配）
    private var selectedSubcategory: String = ""

    /**
     * These are pixel values fixed at construction; they change only through refreshMargins.
     */
    private var itemMargin: Int = AppContextHolder.applicationContext.resources.getDimensionPixelSize(
        BaseR.dimen.item_template_margin
    )
    private var mainMargin: Int = AppContextHolder.applicationContext.resources.getDimensionPixelSize(
        BaseR.dimen.main_margin
    )

    @SuppressLint("NotifyDataSetChanged")
    fun setOptionItems(options: List<ChartType>?) {
        // A null list leaves the current items in place, while an empty list clears them.
        if (options == null) return
        LogUtils2.logDebug("CategoryAdapter", "setOptionItems option size: ${options.size}")
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list are not seen until this is called again.
        items.clear()
        items.addAll(options)
        notifyDataSetChanged()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedSubcategory(subcategory: String) {
        selectedSubcategory = subcategory
        notifyDataSetChanged()
    }

    /**
     * Linear scan that returns the index of the first item with a matching subcategory. For
     * example, with subcategories [a, b, c], "c" gives 2, and both "a" and an unknown "x" give 0,
     * because 0 is also the fallback for no match and for an empty list.
     */
    fun getPosition(category: String): Int {
        var position = 0

        for (item in items) {
            if (items.isNotEmpty() && position < items.size) {
                if (item.subcategory == category) {
                    LogUtils2.logDebug("CategoryAdapter", "getPosition position: $position")
                    return position
                }
            } else {
                return 0
            }
            position++
        }

        return 0
    }

    /**
     * No notify is sent here, so new margins apply only as cells are bound again.
     */
    fun refreshMargins() {
        itemMargin = AppContextHolder.applicationContext.resources.getDimensionPixelSize(
            BaseR.dimen.item_template_margin
        )
        mainMargin = AppContextHolder.applicationContext.resources.getDimensionPixelSize(
            BaseR.dimen.main_margin
        )
    }

    @SuppressLint("NotifyDataSetChanged", "RecyclerView")
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val subcategory = items[position]
        holder.contentView.text = subcategory.name
        // A positive iconId means a bundled drawable. Glide is cleared first so that a load still
        // running for a recycled holder cannot overwrite this image.
        if (subcategory.iconId > 0) {
            Glide.with(AppContextHolder.applicationContext).clear(holder.iconView)
            holder.iconView.setImageDrawable(
                ContextCompat.getDrawable(
                    AppContextHolder.applicationContext,
                    subcategory.iconId
                )
            )
        } else {
            // The placeholder depends on the subcategory type. Any type not listed keeps the list
            // icon, which the ORDERED_LIST branch also uses.
            var icon = R.drawable.ic_list_default
            when (subcategory.subcategory) {
                ChartSubcategory.MIND_MAP.subType -> {
                    icon = R.drawable.ic_mind_default
                }

                ChartSubcategory.ORDERED_LIST.subType -> {
                    icon = R.drawable.ic_list_default
                }

                ChartSubcategory.UNORDERED_LIST.subType -> {
                    icon = R.drawable.ic_list_unorder_default
                }

                ChartSubcategory.ARCHITECTURE_DIAGRAM.subType -> {
                    icon = R.drawable.ic_arch_default
                }
            }
            Glide.with(AppContextHolder.applicationContext).load(subcategory.iconUrl)
                .placeholder(icon)
                .into(holder.iconView)
        }

        // Selection is a string match, so every item that shares the selected subcategory is drawn
        // as selected.
        val isChecked = selectedSubcategory == items[position].subcategory
        holder.itemView.isSelected = isChecked
        holder.root.setBorderVisible(holder.itemView.isSelected)
        holder.root.setSmoothWeight(0.99f)
        holder.root.setRadius(radius)


        if (holder.itemView.isSelected) {
            selectedPosition = position
        }

        // The click only reports the tap and does not change selectedSubcategory or rebind, so the
        // highlight stays where it is until the caller responds.
        holder.itemView.setOnClickListener {
            if (CommonUtils.isDuplicateClick(300)) {
                return@setOnClickListener
            }
            selectedPosition = position
            val category = items[position]
            itemClickListener?.onItemClick(position, category)
            LogUtils2.logDebug("CategoryAdapter", "onBindViewHolder selectedSubcategory: $selectedSubcategory")
        }
        //点击反馈
        CommonUtils.setClickFeedbackWithDrawables(
            view = holder.root,
            resNormal = BaseR.drawable.bg_item_category,
            resPressed = if (holder.itemView.isSelected) {
                // A selected cell uses the same background for both states, so pressing it shows
                // no visual change.
                BaseR.drawable.bg_item_category
            } else {
                BaseR.drawable.bg_item_category_pressed
            }
        )


        val lp = holder.itemView.layoutParams
        // If the layout params are not RecyclerView.LayoutParams, the margins are left untouched.
        val params = lp as? RecyclerView.LayoutParams
        params?.apply {
            // With 5 items, positions 0 to 3 get itemMargin after them and position 4 gets
            // mainMargin, which sets the trailing gap at the end of the row.
            if (position == itemCount - 1) {
                marginEnd = mainMargin
            } else {
                marginEnd = itemMargin
            }
            holder.itemView.layoutParams = this
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItemClickListener(itemClick: OnItemClickListener) {
        itemClickListener = itemClick
    }

}
