/*
 * Collects five edit strings, title and node placeholders and three icon strings, from string
 * resources, so their text follows the Context's current resource configuration.
 */
package com.oplus.aipaint.chart.entity

import android.content.Context
import androidx.annotation.Keep
import com.oplus.aipaint.base.R

@Keep
data class H5LanguageSourceEdit(
    val titlePlaceholder: String,
    val nodePlaceholder: String,
    val editMoreIcon: String,
    val arrowOpenIcon: String,
    val arrowCloseIcon: String
) {
    companion object {
        /**
         * Each field is read once with context.getString at call time; a later locale change needs
         * a new create call to refresh them.
         */
        fun create(context: Context): H5LanguageSourceEdit {
            return H5LanguageSourceEdit(
                titlePlaceholder = context.getString(R.string.chart_edit_title_placeholder),
                nodePlaceholder = context.getString(R.string.chart_edit_node_placeholder),
                editMoreIcon = context.getString(R.string.chart_edit_edit_more_icon),
                arrowOpenIcon = context.getString(R.string.chart_edit_arrow_openIcon),
                arrowCloseIcon = context.getString(R.string.chart_edit_arrow_closeIcon)
            )
        }
    }
}
