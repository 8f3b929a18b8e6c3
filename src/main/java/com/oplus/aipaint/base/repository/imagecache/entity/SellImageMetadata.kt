/*
 * Describes a preset template: looks up its display text from a string resource name at runtime
 * and picks the domestic or export template ID based on FlavorUtils.isFeatureEnabled. Both lookups
 * log their input and fall back to null or 0 instead of throwing.
 */
package com.oplus.aipaint.base.repository.imagecache.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.parcelize.Parcelize

/**
 * 预置模板数据
 *  **domesticTemplateId**：[FlavorUtils.isFeatureEnabled] 为true的情况下使用的模板ID, 为空时返回0
 *  **exportTemplateId**：其余情况下使用的模板ID, 为空时返回0
 *  **inputStringName**: string资源名称
 * **/
@Keep
@Parcelize
data class SellImageMetadata(
    // 国内模板ID
    val domesticTemplateId: Int?,
    // 海外模板ID
    val exportTemplateId: Int?,
    // 字符串名称
    val inputStringName: String?,
) : Parcelable {
    companion object {
        private const val TAG = "SellImageMetadata"
    }

    /**
     * 获取文本内容
     */
    fun getStringByName(): String? {
        LogUtils2.logDebug(TAG, "getStringByName: $inputStringName")
        val stringName = inputStringName
        if (stringName.isNullOrEmpty()) {
            return null
        }
        // Any exception from the context or resource lookup is logged and becomes null.
        return runCatching {
            val appContext = AppContextHolder.instance.getApplicationContext()
            val nameId =
                appContext.resources.getIdentifier(stringName, "string", appContext.packageName)
            // getIdentifier gives 0 for an unknown name; because runCatching is inline, this
            // return exits getStringByName directly with null.
            if (nameId == 0) {
                return null
            }
            appContext.getString(nameId)
        }.onFailure {
            LogUtils2.logError(TAG, "getStringByName: error ${it.message}")
        }.getOrNull()
    }

    fun getTemplateId(): Int {
        LogUtils2.logDebug(TAG, "getTemplateId: $domesticTemplateId, $exportTemplateId")
        return if (FlavorUtils.isFeatureEnabled()) {
            // A missing ID on the chosen side yields 0; the other side's ID is never used instead.
            domesticTemplateId ?: 0
        } else {
            exportTemplateId ?: 0
        }
    }
}
