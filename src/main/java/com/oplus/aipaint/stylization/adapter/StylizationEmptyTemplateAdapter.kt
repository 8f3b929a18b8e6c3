/*
 * Supplies a fixed row of five placeholder template cards, each showing the placeholder drawable,
 * a hidden border, regular text style and a running sweep-light effect. Each bind adds its
 * SweepLightView to a shared set, and stopAnimations later cancels every view collected there.
 * Margins give the first card the edge spacing at its start and the last card the edge spacing at
 * its end. Image corners are clipped by a smooth rounded-rect outline computed from the view's
 * current size.
 */
package com.oplus.aipaint.stylization.adapter

import android.content.Context
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.aipaint.base.R as BaseR
import com.oplus.aipaint.base.widget.GradientBorderFrameLayout
import com.oplus.aipaint.base.widget.SweepLightView
import com.oplus.aipaint.stylization.R
import com.oplus.graphics.OplusPath

class StylizationEmptyTemplateAdapter(private val context: Context) :
    RecyclerView.Adapter<StylizationEmptyTemplateAdapter.EmptyTemplateViewHolder>() {
    /**
     * Read from resources once, on first use, and shared by every outline provider this adapter
     * creates.
     */
    private val radius: Float by lazy {
        context.resources.getDimensionPixelSize(BaseR.dimen.dp_9).toFloat()
    }
    private val borderWidth: Float by lazy {
        context.resources.getDimensionPixelSize(BaseR.dimen.dp_1_5).toFloat()
    }
    /**
     * Spacing against the list edges: start of the first card and end of the last card.
     */
    private val edgeMargin: Int by lazy {
        context.resources.getDimensionPixelSize(BaseR.dimen.dp_16)
    }
    /**
     * Spacing between neighbouring cards, applied as the start margin of every card after the
     * first.
     */
    private val itemMargin: Int by lazy {
        context.resources.getDimensionPixelSize(BaseR.dimen.dp_12)
    }
    /**
     * The views stay in the set after cancelling, so a later call reaches the same views again.
     */
    fun stopAnimations() {
        selectedViews.forEach {
            it.cancelAnimator()
        }
    }

    /**
     * Fixed at five, so bind only sees positions 0 to 4 and the last-card branch matches position
     * 4.
     */
    override fun getItemCount(): Int {
        return MAX_ITEM_COUNT
    }

    override fun onBindViewHolder(holder: EmptyTemplateViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyTemplateViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_template_layout, parent, false)

        return EmptyTemplateViewHolder(view)
    }

    /**
     * A set, so a recycled holder that is bound again adds its SweepLightView only once.
     */
    private val selectedViews = mutableSetOf<SweepLightView>()

    inner class EmptyTemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val templateImage: ImageView = itemView.findViewById(R.id.templateIv)
        private val borderLayout: GradientBorderFrameLayout = itemView.findViewById(R.id.borderLt)
        private val sweepLight: SweepLightView = itemView.findViewById(R.id.sweepLightView)
        private val templateName: TextView = itemView.findViewById(R.id.templateTv)

        fun bind(position: Int) {
            // A new provider on each bind; it needs no data from the position because it reads
            // only the view's size.
            templateImage.outlineProvider = RoundRectOutlineProvider()
            templateImage.setImageResource(BaseR.drawable.bg_image_place_holder)
            templateImage.clipToOutline = true
            sweepLight.startSweep(false)
            selectedViews.add(sweepLight)
            templateName.setTextAppearance(R.style.TEXT_REGULAR)
            borderLayout.setBorderVisible(false)
            borderLayout.setBorderWidth(borderWidth)
            (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                marginEnd = 0
                when (position) {
                    0 -> {
                        marginStart = edgeMargin
                        marginEnd = 0
                    }

                    itemCount - 1 -> {
                        marginStart = itemMargin
                        marginEnd = edgeMargin
                    }

                    else -> {
                        marginStart = itemMargin
                        marginEnd = 0
                    }
                }
                // Assigning the params back makes the view request a layout, so the changed
                // margins take effect.
                itemView.layoutParams = this
            }
        }

        inner class RoundRectOutlineProvider : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                val width = view?.width ?: 0
                val height = view?.height ?: 0
                // A view that has not been laid out yet has width or height 0. Returning here
                // leaves the outline without a path.
                if (width == 0 || height == 0 || outline == null) {
                    return
                }
                // The smooth rounded rect is written into path through the OplusPath wrapper, and
                // that path then becomes the outline.
                val path = Path()
                val oplusPath = OplusPath(path)
                // Covers the full view bounds with no inset, because placeholder cards never show
                // a selected border.
                val left = 0F
                val top = 0F
                val right = width - 0F
                val bottom = height - 0F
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
        private const val MAX_ITEM_COUNT = 5
    }
}
