/*
 * Holds a versioned list of stylization templates whose item type comes from the database package.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem

@Keep
data class StylizationTemplate(
    val version: String,
    val templates: List<StylizationTemplateItem>,
)
