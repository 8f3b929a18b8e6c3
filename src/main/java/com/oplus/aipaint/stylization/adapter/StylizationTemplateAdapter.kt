/*
 * Shows a list of templates whose images load through Glide, with at most one selected item that a
 * card click toggles. updateTemplates replaces the list and may preselect an item by id. Each
 * click updates selectedItem, reports it through onItemSelected and rebinds every card with
 * notifyDataSetChanged, which restyles the border, the text and the outline inset. loadedUrls
 * records each URL Glide has delivered once, so rebinding that card does not restart its sweep
 * light.
 */
package com.oplus.aipaint.stylization.adapter

import android.content.Context
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.base.widget.GradientBorderFrameLayout
import com.oplus.aipaint.base.widget.SweepLightView
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.stylization.R
import com.oplus.graphics.OplusPath

class StylizationTemplateAdapter(
    private val context: Context,
    private val onItemSelected: (StylizationTemplateItem?) -> Unit
) :
    RecyclerView.Adapter<StylizationTemplateAdapter.TemplateViewHolder>() {
    /**
     * Matched by equality in bind, the click handler and getSelectedPosition; null means no
     * selection.
     */
    var selectedItem: StylizationTemplateItem? = null
        private set
    /**
     * The adapter's own list; updateTemplates copies entries into it, so later changes to the
     * caller's list are not seen.
     */
    private val items = mutableListOf<StylizationTemplateItem>()
    /**
     * Checked with contains before each add, so every URL appears once. It is never cleared, not
     * even when the templates are replaced.
     */
    private val loadedUrls = mutableListOf<String>()

    private val radius: Float by lazy {
        context.resources.getDimensionPixelSize(BaseR.dimen.dp_9).toFloat()
    }

    private val borderWidth: Float by lazy {
        context.resources.getDimensionPixelSize(BaseR.dimen.dp_1_5).toFloat()
    }

    private val edgeMargin: Int by lazy {
        context.resources.getDimensionPixelSize(BaseR.dimen.dp_16)
    }

    private val itemMargin: Int by lazy {
        context.resources.getDimensionPixelSize(BaseR.dimen.dp_12)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        holder.bind(context, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_template_layout, parent, false)
        return TemplateViewHolder(view)
    }

    /**
     * Replaces the list. Null or empty input leaves the list empty and keeps selectedItem.
     * A templateId of null or -1 means no preselection. An id not in the
     * list leaves the selection null.
     */
    fun updateTemplates(templateId: Int?, newItems: List<StylizationTemplateItem>?) {
        // Cleared first, so the empty-input path below also removes the old cards.
        items.clear()
        if (newItems.isNullOrEmpty()) {
            LogUtils2.logWarn(TAG, "template is empty")
            notifyDataSetChanged()
            return
        }
        LogUtils2.logDebug(TAG, "update template:$templateId")
        // Reset before preselection, so a missing or unmatched id ends with no selection instead
        // of the previous one.
        selectedItem = null
        items.addAll(newItems)
        if (templateId != null
            && templateId != -1
        ) {
            // Preselect the template whose id matches templateId
            val index = items.indexOfFirst { item -> item.templateId == templateId }
            // indexOfFirst returns -1 when no id matches. For example, if templateId is 7 and no
            // item has id 7, the index is -1, this check fails, and selectedItem stays null.
            if (index in 0..<items.count()) {
                selectedItem = items[index]
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first item equal to the selection, or -1 when nothing is selected
     * or that item is no longer in items.
     */
    fun getSelectedPosition(): Int {
        return selectedItem?.run {
            items.indexOf(this)
        } ?: -1
    }

    inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val templateImage: ImageView = itemView.findViewById(R.id.templateIv)
        private val templateName: TextView = itemView.findViewById(R.id.templateTv)
        private val borderLayout: GradientBorderFrameLayout = itemView.findViewById(R.id.borderLt)
        private val sweepLight: SweepLightView = itemView.findViewById(R.id.sweepLightView)

        fun bind(context: Context, position: Int) {
            val item = items[position]
            // The provider keeps the item so it can compare it with selectedItem whenever the
            // outline is recomputed.
            templateImage.outlineProvider = TemplateOutlineProvider(item)
            templateImage.clipToOutline = true
            templateName.text = item.templateName
            // The sweep starts only for URLs that have not loaded yet. A failed load is not
            // recorded, so the next bind of that card starts the sweep again.
            if (!loadedUrls.contains(item.templateImageUrl)) {
                sweepLight.startSweep()
            }
            Glide.with(context)
                .load(item.templateImageUrl)
                .placeholder(BaseR.drawable.bg_image_place_holder)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        sweepLight.stopSweep()
                        // Returning false lets Glide continue its normal handling of the target
                        // after this callback.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        sweepLight.stopSweep()
                        // Only successful loads are added to the list, which is what suppresses
                        // the sweep on later binds.
                        if (!loadedUrls.contains(item.templateImageUrl)) {
                            loadedUrls.add(item.templateImageUrl)
                        }
                        return false
                    }

                })
                .into(templateImage)
            borderLayout.setRadius(radius)
            borderLayout.setBorderWidth(borderWidth)
            // Equality decides the style, so an equal item in a new list also shows as selected.
            if (item == selectedItem) {
                templateName.setTextAppearance(R.style.TEXT_MEDIUM)
                borderLayout.setBorderVisible(true)
            } else {
                templateName.setTextAppearance(R.style.TEXT_REGULAR)
                borderLayout.setBorderVisible(false)
            }
            (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                marginEnd = 0
                // With a single item, position 0 matches first and gets edgeMargin at the start
                // and 0 at the end; the last-card branch is never reached.
                when (position) {
                    0 -> {
                        marginStart = edgeMargin
                        marginEnd = 0
                    }

                    items.size - 1 -> {
                        marginStart = itemMargin
                        marginEnd = edgeMargin
                    }

                    else -> {
                        marginStart = itemMargin
                        marginEnd = 0
                    }
                }
                itemView.layoutParams = this
            }
            // Tapping the selected card clears the selection and reports null; tapping any other
            // card selects it. The full rebind then unstyles the previously selected card and
            // gives both cards fresh outline providers.
            itemView.setOnClickListener {
                if (selectedItem == item) {
                    selectedItem = null
                    onItemSelected(null)
                } else {
                    selectedItem = item
                    onItemSelected(item)
                }
                notifyDataSetChanged()
            }
        }

        inner class TemplateOutlineProvider(
            private val item: StylizationTemplateItem,
        ) : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                val width = view?.width ?: 0
                val height = view?.height ?: 0
                if (width == 0 || height == 0 || outline == null) {
                    return
                }
                val path = Path()
                val oplusPath = OplusPath(path)

                // A selected item's outline is inset by half the border width
                val strokeWidth = if (item == selectedItem) borderWidth else 0F
                // For example, if borderWidth is 3 px, a 100 by 100 view gets the rect 1.5, 1.5,
                // 98.5, 98.5; an unselected card gets 0, 0, 100, 100.
                val left = strokeWidth / 2F
                val top = strokeWidth / 2F
                val right = width - strokeWidth / 2F
                val bottom = height - strokeWidth / 2F
                oplusPath.addSmoothRoundRect(
                    RectF(left, top, right, bottom),
                    radius,
                    radius,
                    0.99F,
                    Path.Direction.CCW
                )
                outline.setPath(path)
            }

        }
    }

    companion object {
        /**
         * Tag for this adapter's log lines in updateTemplates.
         */
        private const val TAG = "TemplateAdapter"
    }

}

/** The property form the template views read the localized name under. */
internal val StylizationTemplateItem.templateName: String get() = getTemplateName()
