/*
 * Answers two device questions: whether the AI paint feature is turned off (isSecrecyOpen, the
 * negation of checkPaintSupported) and whether the device runs in sell mode (isSellMode). The
 * support check reads a flavor area value first and then a feature switch through the app feature
 * provider. The sell mode result is looked up once and kept in cachedSellMode for the life of the
 * process.
 */
package com.oplus.aipaint.base.utils

import android.content.Context
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.AppLogger
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object AppSecrecyFeatureUtils {

    /**
     * Null until isSellMode first runs; after that it holds the result and later calls skip the
     * feature lookups.
     */
    private var cachedSellMode: Boolean? = null

    /**
     * 判断当前设备是否支持（不被禁用）AI PAINT
     */
    @JvmStatic
    private fun checkPaintSupported(context: Context): Boolean {
        // An exception while reading the area is only logged; control then falls through to the
        // switch check instead of rejecting the device.
        try {
            val appAreaVersion = FlavorUtils.getAppFeatureArea()
            val isDisable = appAreaVersion == "us"
            AppLogger.logInfo("AppSecrecyFeatureUtils", "deviceIsSupportPaint: isDisable = $isDisable")
            if (isDisable) {
                return false
            }
        } catch (error: Throwable) {
            AppLogger.logError(
                "AppSecrecyFeatureUtils",
                "deviceIsSupportPaint: FEATURE_VALUE_DISABLE error = ${error.message}"
            )
        }


        // The third argument, false, is passed as the switch's default, and an exception here also
        // returns false.
        try {
            val functionSwitch =
                AppFeatureProviderUtils.c(
                    context.contentResolver,
                    "com.oplus.aipaint.function_switch",
                    false
                )
            AppLogger.logInfo("AppSecrecyFeatureUtils", "deviceIsSupportPaint: functionSwitch = $functionSwitch")
            return functionSwitch
        } catch (throwable: Throwable) {
            AppLogger.logError("AppSecrecyFeatureUtils", "deviceIsSupportPaint: error ${throwable.message}")
            return false
        }
    }

    /**
     * 判断当前设备是否处于卖场模式
     */
    @JvmStatic
    fun isSellMode(context: Context): Boolean {
        if (cachedSellMode != null) {
            return cachedSellMode == true
        }

        // Either the system feature flag or the package manager feature is enough to count as sell
        // mode.
        val isSellMode = OplusFeatureConfigManager.getInstance()
            .hasFeature("oplus.software.pms_sellmode") ||
                context.packageManager.hasSystemFeature("oppo.specialversion.exp.sellmode")
        cachedSellMode = isSellMode
        return isSellMode
    }

    @JvmStatic
    fun isSecrecyOpen(
        context: Context = AppContextHolder.getApplicationContext()
    ): Boolean {
        // True means the paint feature is not supported on this device.
        return !checkPaintSupported(AppContextHolder.getApplicationContext())
    }
}
