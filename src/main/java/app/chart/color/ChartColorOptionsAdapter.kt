/*
 * Shows a row of colour swatches, one per ChartThemeItem, coloured from the item's dark or light
 * colour list according to the dark-mode flag, and highlights one selected item with a background
 * whose alpha is 1. The caller supplies items with setOptionItems and can force a selection with
 * setSelectedPosition; both trigger a full rebind that sets alpha directly. A tap instead notifies
 * the listener, updates the selection and rebinds only the old and new items with a payload. That
 * payload path makes the view holder fade the old background out and the new one in.
 */
package app.chart.color

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.oplus.aipaint.chart.ChartThemeItem
import com.oplus.aipaint.chart.R
import com.oplus.aipaint.chart.widget.ColorOptionView
import com.oplus.aipaint.common.utils.CommonUtils
import com.oplus.aipaint.common.utils.LogUtils2

class ChartColorOptionsAdapter : RecyclerView.Adapter<ChartColorOptionsAdapter.ColorOptionViewHolder>() {

    private var options: MutableList<ChartThemeItem> = mutableListOf()
    /**
     * Starts at 1, so until another position is chosen the second item is drawn as selected.
     */
    private var selectedPosition = 1
    /**
     * -1 means no earlier selection; it is written only by handleItemClick and read by the payload
     * bind to find the item to fade out.
     */
    private var previousPosition = -1
    private var listener: OnOptionSelectedListener? = null
    private var isDarkMode = false

    @SuppressLint("NotifyDataSetChanged")
    fun setOptionItems(option: List<ChartThemeItem>?, isDarkMode: Boolean) {
        // A null list leaves the current items and the dark-mode flag unchanged.
        if (option == null) {
            return
        }
        this.isDarkMode = isDarkMode
        LogUtils2.logDebug(TAG, "setOptionItems option size: ${option.size}")
        options.clear()
        options.addAll(option)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDarkMode(darkMode: Boolean) {
        this.isDarkMode = darkMode
        notifyDataSetChanged()
    }

    fun setListener(listener: OnOptionSelectedListener) {
        this.listener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedPosition(position: Int) {
        // Setting the already selected position causes no rebind.
        if (selectedPosition != position) {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorOptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chart_color, parent, false)
        return ColorOptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorOptionViewHolder, position: Int) {
        val chartThemeItem = options[position]
        holder.setColors(if (isDarkMode) chartThemeItem.getDarkColors().colors else chartThemeItem.getLightColors().colors)
        // A full bind sets the alpha directly, so no animation plays here.
        holder.applySelectedAlpha(selectedPosition == position)
        holder.itemView.setOnClickListener { view -> handleItemClick(position, view) }
    }

    private fun handleItemClick(position: Int, view: View) {
        if (CommonUtils.isDuplicateClick(300L)) {
            return
        }

        // Tapping the item that is already selected neither calls the listener nor rebinds
        // anything.
        if (selectedPosition == position) return

        previousPosition = selectedPosition
        // The listener runs before selectedPosition changes.
        listener?.onOptionSelected(position, options[position])
        selectedPosition = position

        // Example: with item 1 selected, tapping item 3 rebinds item 1, which fades out, and item
        // 3, which fades in.
        notifyItemChanged(previousPosition, PAYLOAD_SELECTION_CHANGED)
        notifyItemChanged(selectedPosition, PAYLOAD_SELECTION_CHANGED)
    }

    override fun onBindViewHolder(
        holder: ColorOptionViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        if (payloads.isNotEmpty() && payloads.contains(PAYLOAD_SELECTION_CHANGED)) {
            // isInitialLoad is passed as false, so a newly selected item always fades in rather
            // than jumping to full alpha.
            holder.updateSelection(
                isSelected = selectedPosition == position,
                isPreviousSelected = position == previousPosition && previousPosition != selectedPosition && previousPosition >= 0,
                isInitialLoad = false
            )
        } else {
            // Without the selection payload, the superclass falls through to the full two-argument
            // bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    interface OnOptionSelectedListener {
        fun onOptionSelected(position: Int, option: ChartThemeItem)
    }

    class ColorOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val colorOption: ColorOptionView = itemView.findViewById(R.id.color_option)
        private val backgroundView: View = itemView.findViewById(R.id.background_view)

        /**
         * Holds the running fade so that the next update can cancel it.
         */
        private var animator: ObjectAnimator? = null

        fun setColors(colors: List<String>) {
            colorOption.setColors(colors)
        }

        fun updateSelection(isSelected: Boolean, isPreviousSelected: Boolean, isInitialLoad: Boolean) {
            // Cancelling first stops an older fade from overwriting the alpha set below, for
            // example after quick repeated taps.
            animator?.cancel()
            animator = null
            when {
                isPreviousSelected -> animateAlpha(1f, 0f, 0L) // 执行透明动画。
                isSelected -> {
                    if (isInitialLoad) {
                        backgroundView.alpha = 1f // 初始加载时直接设置透明度，无动画。
                    } else {
                        // The 50 ms delay lets the old background start fading before the new one
                        // appears.
                        animateAlpha(0f, 1f, 50L) // 执行透明动画，延时50m出现新的背景
                    }
                }
                else -> backgroundView.alpha = 0f // 未选中时直接隐藏背景。
            }
        }

        fun applySelectedAlpha(isSelected: Boolean) {
            backgroundView.alpha = when {
                isSelected -> 1f // 初始加载时直接显示
                else -> 0f
            }
        }

        private fun animateAlpha(fromAlpha: Float, toAlpha: Float, startDelay: Long) {
            // Setting the start value first keeps the new background hidden during the start
            // delay.
            backgroundView.alpha = fromAlpha
            animator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, fromAlpha, toAlpha).apply {
                duration = 250L // 透明度渐变动画时长m
                setStartDelay(startDelay)
                start()
            }
        }
    }

    companion object {
        private const val TAG = "ChartColorOptionsAdapter"
        private const val PAYLOAD_SELECTION_CHANGED = "selection_changed"
    }
}
