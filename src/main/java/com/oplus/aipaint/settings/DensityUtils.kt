package com.oplus.aipaint.settings

import android.annotation.SuppressLint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView
import com.oplus.aipaint.R

/**
 * Preference list adapter that marks the row whose key a settings search opened the page with
 * (":settings:fragment_args_key") and brings it into view. The mark is made once: highlightRequested
 * true means it was already made.
 */
@SuppressLint("RestrictedApi")
class DensityUtils(
    preferenceGroup: PreferenceGroup,
    private val highlightKey: String?,
    private var highlightRequested: Boolean,
) : PreferenceGroupAdapter(preferenceGroup) {

    private var highlightPosition = RecyclerView.NO_POSITION

    /**
     * Marks the row and scrolls the list to it.
     */
    fun scrollToHighlight(root: View?, recyclerView: RecyclerView) {
        val position = requestHighlight()
        if (position != RecyclerView.NO_POSITION) {
            recyclerView.scrollToPosition(position)
        }
    }

    /**
     * Marks the row where it is.
     */
    fun highlight(root: View?, recyclerView: RecyclerView) {
        requestHighlight()
    }

    private fun requestHighlight(): Int {
        if (highlightRequested || highlightKey.isNullOrEmpty()) return RecyclerView.NO_POSITION
        val position = getPreferenceAdapterPosition(highlightKey)
        if (position < 0) return RecyclerView.NO_POSITION
        highlightRequested = true
        highlightPosition = position
        notifyItemChanged(position)
        return position
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        // The base bind restores the row's own background, so a recycled row loses an old mark.
        super.onBindViewHolder(holder, position)
        val highlighted = position == highlightPosition
        holder.itemView.setTag(R.id.preference_highlighted, highlighted)
        if (highlighted) {
            holder.itemView.setBackgroundColor(
                ContextCompat.getColor(holder.itemView.context, R.color.preference_highlight_color)
            )
        }
    }
}
