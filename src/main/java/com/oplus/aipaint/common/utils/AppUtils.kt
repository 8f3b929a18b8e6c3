/*
 * Reads app labels and this app's version string from PackageManager through AppContextHolder, so
 * that holder must be set first. Both public methods log any Throwable and return null instead of
 * throwing.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils

object AppUtils {
    @JvmStatic
    fun getAppName(packageName: String): String? {
        var appName: String? = null
        // An empty package name returns null before PackageManager is touched.
        if (TextUtils.isEmpty(packageName)) {
            LogUtils2.logWarn("AppUtils", "getAppName packageName is empty")
            return null
        }

        try {
            val ctx: Context = AppContextHolder.applicationContext
            val pm: PackageManager = ctx.packageManager
            val packageInfo: PackageInfo = pm.getPackageInfo(
                packageName, PackageManager.GET_META_DATA
            )
            val applicationInfo: ApplicationInfo? = packageInfo.applicationInfo

            if (applicationInfo != null) {
                appName = applicationInfo.loadLabel(pm)?.toString()
            }
        } catch (t: Throwable) {
            LogUtils2.logError("AppUtils", "getAppName is Exception: $t")
        }

        return appName
    }

    @JvmStatic
    fun getVersionName(showDetail: Boolean = true): String? {
        try {
            val ctx = AppContextHolder.applicationContext
            val pm = ctx.packageManager
            val packageInfo = pm.getPackageInfo(ctx.packageName, PackageManager.GET_META_DATA)

            var detailVersionName: String? = null
            // The detailed form is built only when both metadata entries exist; otherwise the
            // plain versionName is returned.
            if (showDetail) {
                var versionCommit: Any? = null
                var versionDate: Any? = null
                // A null applicationInfo throws here and lands in the catch, which returns null.
                packageInfo.applicationInfo!!.metaData?.let { metaData ->
                    versionCommit = metaData.get("versionCommit")
                    versionDate = metaData.get("versionDate")
                    LogUtils2.logInfo(
                        "AppUtils", "getVersionName, versionCommit = $versionCommit" +
                                "; versionDate = $versionDate"
                    )
                    if (versionDate != null && versionCommit != null) {
                        // Each part has its underscores stripped so that the two joining
                        // underscores stay the only separators: versionName "1.0", commit "a1_b2"
                        // and date "x_y" give "1.0_a1b2_xy".
                        detailVersionName = TextUtils.concat(
                            removeUnderscores(packageInfo.versionName),
                            "_",
                            removeUnderscores(versionCommit.toString()),
                            "_",
                            removeUnderscores(versionDate.toString())
                        ).toString()
                    }
                }
            }

            return detailVersionName ?: packageInfo.versionName
        } catch (t: Throwable) {
            LogUtils2.logError("AppUtils", "getVersionName is Exception ${t.message}")
            return null
        }
    }

    @JvmStatic
    private fun removeUnderscores(str: String?): CharSequence {
        // Null or empty input becomes an empty sequence, so a null versionName still leaves its
        // separator in the detailed string.
        if (str.isNullOrEmpty()) {
            return ""
        }
        return str.replace("_", "")
    }
}
