// Stand-in for the vendor UI library's preference group header (com.garberex.appcompat.preference): an
// AndroidX PreferenceCategory whose header row carries a small widget on its end: a text (l), an
// icon (k), a callback that gets the widget view once it is laid out (g) and one run when the
// widget is clicked (m).
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.oplus.aipaint.R

open class COUIPreferenceCategory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PreferenceCategory(context, attrs) {

    private var widgetText: String? = null
    private var widgetIconRes = 0
    private var widgetViewCallback: ((View) -> Unit)? = null
    private var widgetClickCallback: (() -> Unit)? = null

    init {
        layoutResource = R.layout.coui_preference_category_widget
    }

    fun l(text: String?) {
        widgetText = text
        notifyChanged()
    }

    fun k(iconRes: Int) {
        widgetIconRes = iconRes
        notifyChanged()
    }

    fun g(callback: (View) -> Unit) {
        widgetViewCallback = callback
        notifyChanged()
    }

    fun m(callback: () -> Unit) {
        widgetClickCallback = callback
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val widget = holder.findViewById(R.id.coui_category_widget) ?: return
        (holder.findViewById(R.id.coui_category_widget_text) as? TextView)?.apply {
            text = widgetText
            visibility = if (widgetText == null) View.GONE else View.VISIBLE
        }
        (holder.findViewById(R.id.coui_category_widget_icon) as? ImageView)?.apply {
            if (widgetIconRes != 0) setImageResource(widgetIconRes) else setImageDrawable(null)
        }
        // A category row is disabled as a whole; its widget stays clickable when it has an action.
        widget.isEnabled = widgetClickCallback != null
        widget.setOnClickListener(widgetClickCallback?.let { callback -> View.OnClickListener { callback() } })
        widgetViewCallback?.invoke(widget)
    }
}
