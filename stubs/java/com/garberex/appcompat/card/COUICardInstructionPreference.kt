// Stand-in for the vendor card library's instruction-card row (com.garberex.appcompat.card): a
// preference row that shows one card per CardItem given to j(): its title and description above its
// first animation, at the size the item names.
package com.garberex.appcompat.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import cards.CardItem
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.oplus.aipaint.R

open class COUICardInstructionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Preference(context, attrs) {

    private val cards = mutableListOf<CardItem>()

    init {
        layoutResource = R.layout.coui_card_instruction_preference
        isSelectable = false
    }

    fun j(items: List<CardItem>) {
        cards.clear()
        cards.addAll(items)
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val container = holder.findViewById(R.id.coui_card_container) as? ViewGroup ?: return
        container.removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (item in cards) {
            val card = inflater.inflate(R.layout.coui_component_card_instruction_anim, container, false)
            card.findViewById<TextView>(R.id.anim_title).text = "${item.title}\n${item.desc}"
            val animView = card.findViewById<LottieAnimationView>(R.id.anim_view)
            val scale = context.resources.displayMetrics.density / 3f
            if (item.imageWidth > 0 && item.imageHeight > 0) {
                animView.layoutParams = animView.layoutParams.apply {
                    width = (item.imageWidth * scale).toInt()
                    height = (item.imageHeight * scale).toInt()
                }
            }
            item.imageResId.firstOrNull()?.let { resId ->
                animView.setFailureListener { }
                animView.setAnimation(resId)
                animView.repeatCount = LottieDrawable.INFINITE
                animView.playAnimation()
            }
            container.addView(card)
        }
    }
}
