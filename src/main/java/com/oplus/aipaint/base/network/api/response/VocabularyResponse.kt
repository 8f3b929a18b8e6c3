/*
 * Vocabulary response exposing the nullable remote version and the i18n group list. The list falls
 * back to a new empty ArrayList when data or the list is null.
 */
package com.oplus.aipaint.base.network.api.response

import com.oplus.aipaint.base.network.api.entity.I18nItemGroup
import com.oplus.aipaint.base.network.api.entity.Vocabulary

class VocabularyResponse : ApiResponse<Vocabulary>() {

    fun getRemoteVersion(): String? = data?.remoteVersion

    fun getI18nIList(): List<I18nItemGroup> {
        return data?.i18nList ?: ArrayList()
    }
}
