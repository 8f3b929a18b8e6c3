/*
 * Handles a successful template fetch on the IO dispatcher. Each returned item is stamped with the
 * remote version. Only when the response differs from the local templates are the items posted to
 * the manager's templates live data and written over the stored table.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.response.StylizationTemplateResponse
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.StylizationTemplateItem
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchTemplatesOnSuccess(
    response: StylizationTemplateResponse,
    localTemplates: List<StylizationTemplateItem>?,
    manager: StylizationGenerateManager
) {

    withContext(Dispatchers.IO) {
        val data = response.getTemplateItems()
        // An empty reply leaves both the UI and the database as they are, so it never wipes stored
        // templates.
        if (data.isEmpty()) {
            LogUtils2.logWarn(
                "StylizationGenerateManager",
                "fetchStylizationTemplatesFromServer:data is empty"
            )
            return@withContext
        }
        val version = response.getRemoteVersion()
        // The version is set before the items are compared and stored, so the saved rows carry it.
        data.forEach { it.version = version }
        val isDifferent = response.isDifferent(localTemplates)
        LogUtils2.logDebug(
            "StylizationGenerateManager",
            "fetchStylizationTemplatesFromServer onSuccess:" + isDifferent
        )
        if (isDifferent) {
            //更新UI
            manager.getTemplatesLive().postValue(data)
            //入库：先清空再写入
            AppDatabaseHelper.getDatabase().stylizationTemplateDao()
                .deleteAll()
            AppDatabaseHelper.getDatabase().stylizationTemplateDao()
                .insertAll(data)
        }
    }
}
