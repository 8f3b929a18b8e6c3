/*
 * Keeps in-memory caches of chart templates, localized template names and chart themes, filled
 * from database DAOs and refreshed from a server response. updateChartStyleFromServer compares the
 * stored style version and app version code with the server's answer. When both match, it reloads
 * the maps from the database and fetches missing preview SVGs. Otherwise it wipes both tables and
 * all maps, stores the server lists, saves the new versions and downloads every theme SVG. The
 * getters fill the maps from the database when they are empty, and getChartTemplateName picks a
 * name through a chain of locale fallbacks.
 */
package com.oplus.aipaint.chart.repository

import app.prefs.ChartPrefs
import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.network.api.entity.ChartTheme
import com.oplus.aipaint.base.network.api.entity.ThemeColors
import com.oplus.aipaint.base.network.api.entity.ThemeOptions
import com.oplus.aipaint.base.network.api.getChartStyle
import com.oplus.aipaint.base.network.download.DownloadListener
import com.oplus.aipaint.base.network.download.FileDownloader
import com.oplus.aipaint.base.repository.database.AppDatabaseHelper
import com.oplus.aipaint.base.repository.database.ChartTemplateDBItem
import com.oplus.aipaint.base.repository.database.ChartThemeDBItem
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.common.utils.PackageUtils
import com.oplus.aipaint.common.utils.jsonToBean
import com.oplus.aipaint.common.utils.toJson3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description: Chart Style Manager
 * 1、responsible for chart style update logic, download if new style found
 * 2、get chart style from database
 */
object ChartStyleManager {

    private const val TAG = "ChartStyleManager"

    /**
     * The DAOs are resolved lazily, so the database helper is first touched on the first DAO use
     * rather than when the object is initialized.
     */
    private val chartThemeDao by lazy { AppDatabaseHelper.instance.getChartThemeDao() }

    private val chartTemplateDao by lazy { AppDatabaseHelper.instance.getChartTemplateDao() }

    /**
     * Keyed by template subcategory; it is a var because the getters and update paths assign
     * loader results back to it, though the loaders return this same instance.
     */
    private var chartTemplateMap = ConcurrentHashMap<String, ChartTemplateDBItem>()

    private var chartThemeMap = ConcurrentHashMap<String, ChartTheme>()

    /**
     * Keys have the form "<subcategory>_<language tag>", for example "pie_en-US", and values are
     * the localized names; the map is only filled and cleared, never reassigned.
     */
    private val templateNameMap = ConcurrentHashMap<String, String>()

    /**
     * Merges every database row into the existing chartTemplateMap without clearing it first, so
     * keys not in the table stay until a clear, and returns that same map instance.
     */
    private suspend fun getChartTemplateFromDB(): ConcurrentHashMap<String, ChartTemplateDBItem> {
        chartTemplateDao.getAll().let {
            it.forEach { templateItem ->
                chartTemplateMap[templateItem.templateSubcategory] = templateItem
                // templateNameI18ns holds a JSON list of maps whose keys are language tags.
                val templateNameListType = object : TypeToken<List<Map<String, String>>>() {}.type
                val templateNameList = jsonToBean<List<Map<String, String>>>(
                    json = templateItem.templateNameI18ns,
                    type = templateNameListType,
                )
                // When parsing yields null, the template stays in chartTemplateMap but adds no
                // names to templateNameMap.
                if (templateNameList != null) {
                    for (templateNameMap in templateNameList) {
                        for (templateLang in templateNameMap.keys) {
                            // The field is qualified with the object name because the loop
                            // variable shadows it. For example, subcategory "pie" with
                            // [{"en-US":"Pie"}] yields the key "pie_en-US" mapped to "Pie"; a null
                            // value becomes the string "null".
                            ChartStyleManager.templateNameMap["${templateItem.templateSubcategory}_$templateLang"] = templateNameMap[templateLang].toString()
                        }
                    }
                }
            }
            LogUtils.logDebug(TAG, "getChartTemplateFromDB chartTemplateMap size: ${chartTemplateMap.size}")
            return chartTemplateMap
        }
    }

    /**
     * Rebuilds ChartTheme objects from database rows into the existing chartThemeMap and returns
     * it; the non-null assertions mean a row whose light or dark colors parse to null throws
     * NullPointerException and ends the whole load.
     */
    private suspend fun getChartThemeFromDB(): ConcurrentHashMap<String, ChartTheme> {
        chartThemeDao.getAll().let { themeList ->
            themeList.forEach { themeItem ->
                LogUtils.logDebug(TAG, "getChartThemeFromDB convert color list")
                // The anonymous TypeToken subclasses carry the full generic types to Gson, which a
                // plain class literal would lose through erasure.
                val lightColorsType = object : TypeToken<List<ThemeColors>>() {}.type
                val darkColorsType = object : TypeToken<List<ThemeColors>>() {}.type
                val lightOptionsType = object : TypeToken<ThemeOptions>() {}.type
                val darkOptionsType = object : TypeToken<ThemeOptions>() {}.type

                val chartTheme = ChartTheme(
                    category = themeItem.themeCategory,
                    subcategory = themeItem.themeSubcategory,
                    lightColors = jsonToBean<List<ThemeColors>>(
                        json = themeItem.lightColors,
                        type = lightColorsType,
                    )!!,
                    darkColors = jsonToBean<List<ThemeColors>>(
                        json = themeItem.darkColors,
                        type = darkColorsType,
                    )!!,
                    enableHandColor = themeItem.enableHandColor,
                    previewSvgUrl = themeItem.previewSvgUrl,
                    previewSvgFilePath = themeItem.previewSvgFilePath,
                    lightThemeOptions = themeItem.lightThemeOptions?.let {
                        // Options are optional: a null column stays null instead of being parsed.
                        jsonToBean<ThemeOptions>(
                            json = it,
                            type = lightOptionsType,
                        )
                    },
                    darkThemeOptions = themeItem.darkThemeOptions?.let {
                        jsonToBean<ThemeOptions>(
                            json = it,
                            type = darkOptionsType,
                        )
                    },
                )
                // A later row with the same subcategory overwrites an earlier one.
                chartThemeMap[themeItem.themeSubcategory] = chartTheme
            }
            LogUtils.logDebug(TAG, "getChartThemeFromDB chartThemeMap size: ${chartThemeMap.size}")
            return chartThemeMap
        }
    }

    /**
     * Saves the preview SVG as "<subcategory>.svg" in the app files directory. An existing file is
     * replaced by an empty one before the download, even when previewSvgUrl is null and nothing is
     * fetched.
     */
    suspend fun downloadThemeSvg(themeItem: ChartTheme) {
        val filePath = "${AppContextHolder.applicationContext.filesDir.absolutePath}/${themeItem.subcategory}.svg"
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
            file.createNewFile()
        }

        themeItem.previewSvgUrl?.let {
            // On completion, the file path is written to the cached theme and the database, but
            // only if chartThemeMap still holds a theme under that subcategory.
            FileDownloader.download(it, file, object : DownloadListener {
                override fun onProgress(
                    percent: Long,
                    downloaded: Long,
                ) {
                    // do nothing
                }

                override fun onComplete(file: File) {
                    // onComplete is not a suspend function, so the database update runs in a newly
                    // launched IO coroutine.
                    GlobalScope.launch(Dispatchers.IO) {
                        LogUtils.logInfo(TAG, "downloadThemeSvg onComplete: ${themeItem.subcategory}")
                        chartThemeMap[themeItem.subcategory]?.let { theme ->
                            theme.previewSvgFilePath = file.absolutePath
                            chartThemeDao.updatePreviewSvgFilePath(theme.category, theme.subcategory, theme.previewSvgFilePath)
                            LogUtils.logInfo(TAG, "downloadThemeSvg update database complete")
                        }
                    }
                }

                // onReset only logs and previewSvgFilePath stays unset, so the unchanged-version
                // path of updateChartStyleFromServer tries this theme again on a later run.
                override fun onReset() {
                    LogUtils.logInfo(TAG, "onError")
                }
            })
        }
    }

    // 获取所有模板
    suspend fun getAllChartTemplate(): ConcurrentHashMap<String, ChartTemplateDBItem> {
        // An empty map counts as not loaded; if the table is also empty, every call queries the
        // database again.
        if (chartTemplateMap.isEmpty()) {
            LogUtils.logDebug(TAG, "getChartTemplateFromDB")
            chartTemplateMap = getChartTemplateFromDB()
        }
        return chartTemplateMap
    }

    // 获取所有风格
    suspend fun getAllChartTheme(): ConcurrentHashMap<String, ChartTheme> {
        // Same lazy rule as templates: an empty theme map triggers a database read on every call
        // until something is stored.
        if (chartThemeMap.isEmpty()) {
            LogUtils.logDebug(TAG, "getChartThemeFromDB")
            chartThemeMap = getChartThemeFromDB()
        }
        return chartThemeMap
    }

    // 获取模板
    suspend fun getChartTemplate(subcategory: String): ChartTemplateDBItem? {
        // Goes through getAllChartTemplate so stored templates can be served before any server
        // update finishes.
        val chartTemplateMap = getAllChartTemplate()
        return chartTemplateMap[subcategory]
    }

    /**
     * Not suspend; it reads templateNameMap directly, which only getChartTemplateFromDB or an
     * update fills, so before either it returns null. The order is: exact locale, then in some
     * cases the mapped and system language, then the locale's language prefix, then a fixed
     * default.
     */
    fun getChartTemplateName(subcategory: String, locale: String): String? {
        LogUtils.logDebug(TAG, "getChartTemplateName locale: $locale")
        // A locale such as "zh_CN" becomes "zh-CN" to match the hyphenated tags used in the keys,
        // for example "pie_zh-CN".
        var chartTemplateName = templateNameMap["${subcategory}_${locale.replace("_", "-")}"]
        if (chartTemplateName == null) {
            // This extra step runs only when the feature is disabled or the system language
            // contains "zh".
            if (FlavorUtils.isFeatureDisabled() || DeviceUtils.getSystemLanguage().contains("zh")) {
                chartTemplateName = templateNameMap["${subcategory}_${DeviceUtils.getMappingLanguage()}"]
                if (chartTemplateName == null) {
                    LogUtils.logDebug(TAG, "getChartTemplateName language: ${DeviceUtils.getSystemLanguage()}")
                    // A prefix match over a concurrent map; when several keys match, such as
                    // "pie_en-US" and "pie_en-GB" for "pie_en", the winner depends on iteration
                    // order.
                    templateNameMap.entries.firstOrNull {
                        it.key.startsWith("${subcategory}_${DeviceUtils.getSystemLanguage()}")
                    }?.let {
                        chartTemplateName = it.value
                    }
                }
            }
        }
        if (chartTemplateName == null) {
            // "en_GB" gives "en", so any key starting with "<subcategory>_en" is accepted.
            val lang = locale.substringBefore("_")
            val matchedKey = templateNameMap.keys.firstOrNull {
                it.startsWith("${subcategory}_$lang")
            }
            if (matchedKey != null) {
                chartTemplateName = templateNameMap[matchedKey]
            }
        }
        // The last fallback depends on the flavor and can still be null if that language is
        // absent.
        if (chartTemplateName == null) {
            chartTemplateName = if (FlavorUtils.isFeatureDisabled()) {
                templateNameMap["${subcategory}_en-US"]
            } else {
                templateNameMap["${subcategory}_zh-CN"]
            }
        }
        LogUtils.logDebug(TAG, "getChartTemplateName result: $chartTemplateName")
        return chartTemplateName
    }

    // 获取风格
    suspend fun getChartTheme(subcategory: String): ChartTheme? {
        val chartThemeMap = getAllChartTheme()
        return chartThemeMap[subcategory]
    }

    /**
     * Sends the stored style version, or "-1" when the app version code differs from the stored
     * one, so an app change always takes the full rewrite branch.
     */
    suspend fun updateChartStyleFromServer() {
        val curVersion = ChartPrefs.chartStyleVersion
        val curAppVersionCode = PackageUtils.getVersionCode()
        val isAppVersionChanged = curAppVersionCode != ChartPrefs.appVersionCode
        val requestVersion = if (isAppVersionChanged) "-1" else curVersion
        LogUtils.logInfo(TAG, "updateChartStyleFromServer curVersion: $curVersion, requestVersion: $requestVersion,  isAppVersionChanged: $isAppVersionChanged")
        // The work inside the callbacks is launched on CoroutineScopes.ioScope and is not awaited
        // by this function.
        withContext(Dispatchers.IO) {
            getChartStyle(
                version = requestVersion,
                onSuccess = { response ->
                    response.data?.apply {
                        LogUtils.logInfo(TAG, "updateChartStyleFromServer remote version: $version")
                        // Same app build and same style version: the database content is kept and
                        // only reloaded.
                        if (!isAppVersionChanged && version == curVersion) {
                            LogUtils.logInfo(TAG, "updateChartStyleFromServer no need to update")
                            CoroutineScopes.ioScope.launch {
                                chartThemeMap = getChartThemeFromDB()
                                chartTemplateMap = getChartTemplateFromDB()
                                // Only themes with a URL but no saved local path are downloaded,
                                // which covers downloads that failed or never finished.
                                for ((_, themeItem) in chartThemeMap) {
                                    if (!themeItem.previewSvgUrl.isNullOrEmpty() && themeItem.previewSvgFilePath.isNullOrEmpty()) {
                                        // 下载 svg
                                        downloadThemeSvg(themeItem)
                                    }
                                }
                            }
                        } else {
                            // Tables and all three maps are cleared before the inserts, so dropped
                            // subcategories do not linger. Readers during this window can see
                            // empty maps, and the getters would then reload from a partly written
                            // database.
                            CoroutineScopes.ioScope.launch {
                                // 删除数据库中所有数据
                                chartTemplateDao.deleteAll()
                                chartThemeDao.deleteAll()
                                chartTemplateMap.clear()
                                chartThemeMap.clear()
                                templateNameMap.clear()
                                val templateList = chartTemplate
                                val themeList = chartTheme
                                LogUtils.logDebug(TAG, "updateChartStyleFromServer")
                                templateList.forEach { templateItem ->
                                    LogUtils.logDebug(TAG, "updateChartStyleFromServer templateItem subcategory: ${templateItem.subcategory}")
                                    val chartTemplateDBItem = ChartTemplateDBItem(
                                        templateId = templateItem.id,
                                        templateNameI18ns = templateItem.nameI18n.toJson3(),
                                        templateImageUrl = templateItem.imageUrl,
                                        templateActiveImageUrl = templateItem.activeImageUrl,
                                        templateSubcategory = templateItem.subcategory,
                                        expandField1 = null,
                                        expandField2 = null,
                                        expandField3 = null,
                                    )
                                    // 插入数据库
                                    chartTemplateDao.insert(
                                        chartTemplateDBItem
                                    )
                                    // 把模板名字放到map中
                                    chartTemplateMap[templateItem.subcategory] = chartTemplateDBItem
                                    // nameI18n is a list of language-to-name maps, using the same
                                    // key format as getChartTemplateFromDB, so names are available
                                    // at once without a database reload.
                                    for (templateLang in templateItem.nameI18n) {
                                        for (templateName in templateLang.keys) {
                                            templateNameMap["${templateItem.subcategory}_$templateName"] = templateLang[templateName].toString()
                                        }
                                    }
                                }
                                themeList.forEach { themeItem ->
                                    LogUtils.logDebug(TAG, "updateChartStyleFromServer themeItem subcategory:${themeItem.subcategory}")
                                    // The server object itself is cached, not a copy read back
                                    // from the database.
                                    val chartThemeDBItem = ChartThemeDBItem.covertFromChartTheme(themeItem)
                                    LogUtils.logDebug(TAG, "updateChartStyleFromServer themeItem: $themeItem")
                                    // 插入数据库
                                    chartThemeDao.insert(
                                        chartThemeDBItem
                                    )
                                    // 把主题放到map中
                                    chartThemeMap[themeItem.subcategory] = themeItem
                                }
                                // The new version codes are stored after the tables are
                                // rewritten.
                                ChartPrefs.chartStyleVersion = version
                                // After this, the next call sends the stored style version instead
                                // of "-1" until the app version code changes again.
                                ChartPrefs.appVersionCode = curAppVersionCode
                                // Every theme is downloaded again here, not just those missing a
                                // local path.
                                themeList.forEach { themeItem ->
                                    downloadThemeSvg(themeItem)
                                }
                            }
                        }
                    }
                },
                onFailure = {
                    LogUtils.logError(TAG, "updateChartStyleFromServer onFailure: $it")
                    CoroutineScopes.ioScope.launch {
                        // On failure, the maps fall back to the database content, so readers keep
                        // the last stored styles.
                        chartThemeMap = getChartThemeFromDB()
                        chartTemplateMap = getChartTemplateFromDB()
                    }
                }
            )
        }
    }
}
