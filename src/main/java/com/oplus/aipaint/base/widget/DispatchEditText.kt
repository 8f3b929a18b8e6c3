package com.oplus.aipaint.base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Prompt input field; its hint is the top hint shown above empty input.
 */
class DispatchEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun setTopHint(topHint: String) {
        hint = topHint
    }
}
