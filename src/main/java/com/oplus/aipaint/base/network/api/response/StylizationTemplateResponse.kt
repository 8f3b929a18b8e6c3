/*
 * Template mapping response that exposes the remote version and template list. It also compares
 * that list with stored StylizationTemplateItem entries to decide whether they changed.
 */
package com.oplus.aipaint.base.network.api.response

import com.oplus.aipaint.base.network.api.entity.StylizationTemplate
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem

/**
 * 模板映射表响应数据类
 */
class StylizationTemplateResponse : ApiResponse<StylizationTemplate>() {

    /**
     * The comparison is by position on templateId, templateImageUrl and templateNameI18ns, so old
     * [A, B] against new [B, A] counts as different. A null old list differs only when the new
     * list is non-empty, and a size mismatch differs without checking any items.
     */
    fun isDifferent(oldStylizationTemplateItems: List<StylizationTemplateItem>?): Boolean {
        val newStylizationTemplateItems = getTemplateItems()
        return if (oldStylizationTemplateItems == null) newStylizationTemplateItems.isNotEmpty()
        else if (oldStylizationTemplateItems.size != newStylizationTemplateItems.size) true
        else oldStylizationTemplateItems.mapIndexed { index, oldStylizationTemplateItem ->
            oldStylizationTemplateItem.templateId != newStylizationTemplateItems[index].templateId ||
                    oldStylizationTemplateItem.templateImageUrl != newStylizationTemplateItems[index].templateImageUrl ||
                    oldStylizationTemplateItem.templateNameI18ns != newStylizationTemplateItems[index].templateNameI18ns
        }.any { it }
    }

    fun getRemoteVersion(): String? = data?.version

    fun getTemplateItems(): List<StylizationTemplateItem> = data?.templates ?: ArrayList()
}
