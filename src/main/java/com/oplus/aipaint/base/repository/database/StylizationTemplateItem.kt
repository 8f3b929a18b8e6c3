/*
 * Room entity and Gson model for one stylization template whose display name comes from a list of
 * language-keyed maps. getTemplateName picks a name for the device language in three passes. It
 * tries an exact key match first, then a case-insensitive match on the language prefix, then a
 * fixed zh-CN or en-US key chosen by FlavorUtils.isFeatureDisabled. The name list is persisted as
 * JSON through ListMapConverters.
 */
package com.oplus.aipaint.base.repository.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2

@Keep
@Entity(tableName = StylizationTemplateItem.TABLE_NAME)
@TypeConverters(ListMapConverters::class)
data class StylizationTemplateItem(
    @SerializedName("id")
    val templateId: Int,
    @SerializedName("image_url")
    val templateImageUrl: String,
    @SerializedName("name_i18ns")
    val templateNameI18ns: List<Map<String, String>>,
) {
    /**
     * Room assigns this row key when it is left at 0, and it takes the id column, while
     * templateId, mapped from JSON "id", keeps its own column. As a body property it is outside
     * data class equals, hashCode and copy.
     */
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var columnId = 0L

    @ColumnInfo(name = "version")
    var version: String? = null

    companion object {
        const val TABLE_NAME = "stylization_config"
        private const val EN_US = "en-US"
        private const val ZH_CN = "zh-CN"
    }

    fun getTemplateName(): String {
        val targetLang = getCurrentLocale()
        LogUtils2.logDebug("getTemplateName", "getTemplateName:$targetLang")
        var templateName: String? = null
        var langPrefix: String? = null
        // 遍历找到语言与当前语言完全匹配的
        templateNameI18ns.forEach {
            // Every map is scanned, so when several maps hold the target key the last one wins; a
            // null value becomes an empty string.
            if (it.containsKey(targetLang)) templateName = it[targetLang] ?: ""
        }
        if (templateName.isNullOrEmpty()) {
            //完全匹配不到时，取当前语言的第一段作为前缀
            val languages = targetLang.split("-")
            if (languages.isNotEmpty()) {
                // For example, zh-CN gives "zh-", so any key starting with "zh-" in any letter
                // case can match below.
                langPrefix = languages[0] + "-"
            }
        }
        //按语言前缀匹配（忽略大小写），取第一个匹配项
        langPrefix?.let { prefix ->
            run breaking@{
                templateNameI18ns.forEach {
                    it.forEach { (key, value) ->
                        if (key.startsWith(prefix, true)) {
                            templateName = value
                            // This leaves both loops at the first matching key; an empty value
                            // found here still falls through to the fixed fallback.
                            return@breaking
                        }
                    }
                }
            }
        }
        //强制转换，取zh-CN|en-US
        if (templateName.isNullOrEmpty()) {
            val targetLocal = getConverseCurrentLocale()
            templateNameI18ns.forEach {
                if (it.containsKey(targetLocal)) templateName = it[targetLocal] ?: ""
            }
        }
        // Returns an empty string when no pass found a non-empty name.
        return templateName ?: ""
    }


    /**
     * 获取当前语言
     * 获取逻辑：
     * FlavorUtils.isFeatureDisabled()为true，或系统语言是中文，取映射语言code
     * 否则取系统locale，并把"_"替换为"-"
     */
    private fun getCurrentLocale(): String {
        return if (FlavorUtils.isFeatureDisabled()) {
            DeviceUtils.getMappingLanguage()
        } else {
            if (DeviceUtils.getSystemLanguage().contains("zh")) {
                //系统语言是中文，使用映射的中文code
                DeviceUtils.getMappingLanguage()
            } else {
                // A locale string such as en_US becomes en-US, the form used by the map keys.
                DeviceUtils.localeString.replace("_", "-")
            }
        }
    }

    private fun getConverseCurrentLocale(): String {
        return if (FlavorUtils.isFeatureDisabled()) {
            EN_US
        } else {
            ZH_CN
        }
    }
}
