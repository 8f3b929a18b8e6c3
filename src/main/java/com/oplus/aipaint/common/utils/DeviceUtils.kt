/*
 * Supplies device identity, locale and region values as static members. The duId is filled in
 * asynchronously by requestDuId. Until then, getDuId hands out one random UUID, held in
 * fallbackDuId, so repeated calls agree with each other. mappingLanguage passes the default locale
 * through resolveLocaleTag, which matches it against the system asset locales, and then rewrites
 * Chinese tags by script. Region values come from system properties, and only pipelineRegion is
 * cached.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.oplus.wrapper.os.SystemProperties
import deviceidmodel.DuIdResult
import deviceid.DuIdHelper
import java.util.Locale
import java.util.UUID

object DeviceUtils {
    /**
     * Set only by requestDuId, and only when the helper returns a non-empty id, so an empty result
     * leaves it null.
     */
    private var duId: String? = null
    /**
     * Created at most once and never cleared. Once duId is set, getDuId returns duId instead of
     * this value.
     */
    private var fallbackDuId: String? = null
    /**
     * Null means not yet read or the read threw. An empty string returned by the property is
     * cached like any other value.
     */
    private var cachedPipelineRegion: String? = null

    /**
     * onDuIdReady can receive a null or empty id. onError receives -1 when the helper reports it
     * is unavailable.
     */
    interface DuIdCallback {
        fun onDuIdReady(duId: String?)
        fun onError(code: Int?)
    }

    @JvmStatic
    fun getDuId(): String {
        if (duId.isNullOrEmpty()) {
            logWarn("DeviceUtils", "getCacheDuId isNullOrEmpty")
        }

        // The random UUID is stored apart from duId and reused, so requestDuId still requests
        // the real value.
        if (duId.isNullOrEmpty()) {
            val fallback = fallbackDuId ?: UUID.randomUUID().toString()
            fallbackDuId = fallback
            return fallback
        }
        return duId ?: UUID.randomUUID().toString()
    }

    /**
     * 请求DuId
     */
    @JvmStatic
    fun requestDuId(context: Context, callBack: DuIdCallback? = null) {
        // When duId is already set, the callback runs at once on the calling thread. Otherwise it
        // runs inside the task given to TaskScheduler.executeDelayed.
        if (duId.isNullOrEmpty()) {
            TaskScheduler.executeDelayed {
                DuIdHelper.init(context)
                if (DuIdHelper.isAvailable()) {
                    val result = DuIdHelper.request(context, DuIdResult.DUID_TYPE)
                    val checkResult = DuIdHelper.check(context)
                    val dId = result.getId()
                    logDebug(
                        "DeviceUtils",
                        "getDUId checkResult：$checkResult, duId.isNullOrEmpty：${dId.isNullOrEmpty()}"
                    )
                    if (!dId.isNullOrEmpty()) {
                        logDebug("DeviceUtils", "getDUId success")
                        duId = dId
                    }
                    // The callback fires even when the id is empty, so receivers must handle empty
                    // or null values.
                    callBack?.onDuIdReady(dId)
                } else {
                    callBack?.onError(-1)
                }
            }
        } else {
            logDebug("DeviceUtils", "getDuId, duId exist：" + duId.isNullOrBlank())
            callBack?.onDuIdReady(duId)
        }
    }

    @JvmStatic
    val density: Float
        get() {
            val context = AppContextHolder.getAppContext()
            return context.resources.displayMetrics.density
        }

    @JvmStatic @get:JvmName("systemLanguageValue")
    val systemLanguage: String
        get() {
            return Locale.getDefault().language
        }

    /**
     * Example with locale fr_BE: assets [fr-FR, fr] give "fr-FR", the first tag with a region;
     * assets [fr] give "fr"; no matching assets give "fr-BE". The startsWith test is a plain
     * prefix match, so language "fi" also collects "fil-PH".
     */
    @JvmStatic
    private fun resolveLocaleTag(locale: Locale): String {
        val supportedLocales: MutableList<String> = ArrayList()
        val language = locale.language
        val assets = Resources.getSystem().assets
        val strings = assets.locales
        for (tag in strings) {
            // Asset locales may use underscores, so they are normalized to hyphens before being
            // compared with currentSys.
            val normalizedTag = tag.replace("_", "-")
            if (normalizedTag.startsWith(language)) {
                supportedLocales.add(normalizedTag)
            }
        }
        val currentSys = locale.language + "-" + locale.country
        logDebug("DeviceUtils", "getLanguageNameMap currentSys: $currentSys")
        if (supportedLocales.contains(currentSys)) {
            return currentSys
        }
        for (tag in supportedLocales) {
            if (tag.contains("-")) {
                return tag
            }
        }
        if (supportedLocales.isNotEmpty()) {
            logDebug("DeviceUtils", "getLanguageNameMap language: $language")
            return language
        }
        return currentSys
    }

    @JvmStatic
    val localeString: String
        get() {
            return Locale.getDefault().toString()
        }

    @JvmStatic @get:JvmName("mappingLanguageValue")
    val mappingLanguage: String
        get() {
            val locale = Locale.getDefault()
            val languageTag = locale.toLanguageTag()
            var language = resolveLocaleTag(locale)
            // Only Chinese results are rewritten. A locale with script Hant resolving to "zh-MO"
            // becomes "zh-HK", and one resolving to "zh-TW" stays "zh-TW". A Hans locale becomes
            // "zh-CN". A zh_CN locale has no script in its tag, so it keeps the resolved value.
            if (language.contains("zh")) {
                language = if (languageTag.contains("Hant")) {
                    if (language.contains("TW")) {
                        "zh-TW"
                    } else {
                        "zh-HK"
                    }
                } else if (language.contains("zh")) {
                    if (languageTag.contains("Hans")) {
                        "zh-CN"
                    } else {
                        language
                    }
                } else {
                    language
                }
            }
            logDebug("DeviceUtils", "getMappingLanguage: $language")
            return language
        }

    @JvmStatic
    val persistRegion: String
        get() {
            // Returns an empty string when the property read throws.
            var persistRegion = ""
            try {
                persistRegion = SystemProperties.get("persist.sys.oplus.region")
                logDebug("DeviceUtils", "getPersistRegion: persistRegion = $persistRegion")
            } catch (e: Throwable) {
                logError("DeviceUtils", "getPersistRegion error: ${e.message}")
            }
            return persistRegion
        }

    @JvmStatic
    fun getBrand(): String {
        // A null brand gives an empty string, and the brand checks below never match it.
        return Build.BRAND?.lowercase() ?: ""
    }

    @JvmStatic @get:JvmName("pipelineRegionValue")
    val pipelineRegion: String
        get() {
            var region = cachedPipelineRegion
            if (region == null) {
                try {
                    // If this throws, the cache stays null, so this access returns "" and the next
                    // access reads the property again.
                    cachedPipelineRegion = SystemProperties.get("ro.oplus.pipeline.region")
                } catch (e: Throwable) {
                    logError("DeviceUtils", "getPipelineRegion: error ${e.message}")
                }
                val cached = cachedPipelineRegion
                region = cached ?: ""
                logDebug(
                    "DeviceUtils",
                    "getPipelineRegion: pipelineRegion = $cached"
                )
            }
            return region
        }

    @JvmStatic @get:JvmName("isOnePlusValue")
    val isOnePlus: Boolean
        get() {
            return getBrand().equals("OnePlus", ignoreCase = true)
        }

    @JvmStatic @get:JvmName("isOppoValue")
    val isOppo: Boolean
        get() {
            return getBrand().equals("OPPO", ignoreCase = true)
        }

    @JvmStatic @get:JvmName("isRtlLayoutValue")
    val isRtlLayout: Boolean
        get() {
            val locale: Locale = Locale.getDefault()
            // The direction is computed from the current default locale on every access, so it
            // follows locale changes without any caching.
            return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
        }

    // Callers read these properties as functions too.
    fun getSystemLanguage() = systemLanguage
    fun isRtlLayout() = isRtlLayout
    fun isOnePlus() = isOnePlus
    fun getMappingLanguage() = mappingLanguage
    fun getPipelineRegion() = pipelineRegion
    fun isOppo() = isOppo
}
