/*
 * Persists the chart style version and the app version code through PrefUtil, with "-1" marking
 * that no chart style is present.
 */
package app.prefs

import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.PrefUtil

object ChartPrefs {
    /**
     * This is filled lazily by hasChartStyle or directly by the setter; the chartStyleVersion
     * getter bypasses it.
     */
    private var chartStyleCache: String? = null

    @JvmStatic
    var chartStyleVersion: String
        get() {
            return PrefUtil.getValue("key_chart_style_version", "-1")
        }

        set(version) {
            chartStyleCache = version
            PrefUtil.setValue("key_chart_style_version", version, true)
        }

    @JvmStatic
    fun hasChartStyle(): Boolean {
        if (chartStyleCache == null) {
            chartStyleCache = chartStyleVersion
        }
        LogUtils2.logInfo("ChartPref", "hasChartStyle: " + LogUtils2.maskString(chartStyleCache))
        // Any cached value other than "-1", including an empty string, counts as having a style.
        return chartStyleCache != "-1"
    }

    @JvmStatic
    var appVersionCode: Long
        get() {
            return (PrefUtil.getValue("key_app_version_code", 0L) as Number).toLong()
        }

        set(versionCode) {
            PrefUtil.setValue("key_app_version_code", versionCode, true)
        }
}
