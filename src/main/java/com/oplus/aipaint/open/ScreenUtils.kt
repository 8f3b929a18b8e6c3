/*
 * Answers device-shape questions for the SDK: tablet, orientation and folding mode, combined into
 * one support check. Feature lookups go through OplusFeatureConfigManager and are cached in
 * nullable fields. A null field means the feature was not asked yet or the lookup threw. A failed
 * lookup is retried on the next call and counts as false until then.
 */
package com.oplus.aipaint.open

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import com.oplus.content.OplusFeatureConfigManager

object ScreenUtils {
    private const val TAG = "ScreenUtils"
    private var tabletCache: Boolean? = null
    private var foldDisplayDisabledCache: Boolean? = null

    @JvmStatic
    private fun isQingTingDevice3(): Boolean {
        if (foldDisplayDisabledCache == null) {
            foldDisplayDisabledCache = runCatching {
                OplusFeatureConfigManager.getInstance()
                    .hasFeature("oplus.software.fold_remap_display_disabled")
            }.onFailure { throwable ->
                AiPaintLog.logError(TAG, "isQingTingDevice(),error")
            }.getOrNull()
        }
        AiPaintLog.logDebug(TAG, "isQingTingDevice()," + foldDisplayDisabledCache)
        return foldDisplayDisabledCache ?: false
    }


    /**
     * 判断设备是否为平板
     */
    @JvmStatic
    fun isTablet(): Boolean {
        if (tabletCache == null) {
            tabletCache = runCatching {
                OplusFeatureConfigManager.getInstance()
                    .hasFeature("oplus.hardware.type.tablet")
            }.onFailure { throwable ->
                AiPaintLog.logError(TAG, "isTablet onFailure: $throwable")
            }.getOrNull()
        }
        AiPaintLog.logDebug(TAG, "isTablet: $tabletCache")
        return tabletCache ?: false
    }

    /**
     * 当前是否竖屏
     */
    @JvmStatic
    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * 非平板且非折叠态时支持
     */
    @JvmStatic
    fun isSupportedDevice(context: Context): Boolean {
        // A device is supported only when it is neither a tablet nor in folding mode. For example,
        // a phone with the folding setting at 1 returns false.
        return !isTablet() && !isFoldingModeOn(context)
    }

    /**
     * 折叠态下显示为1
     */
    @JvmStatic
    fun isFoldingModeOn(context: Context): Boolean {
        // When the fold-remap-display feature is present, the folding setting is not read and the
        // device is treated as unfolded.
        val isQingTingDevice3 = isQingTingDevice3()
        if(isQingTingDevice3 == true) {
            return false;
        }

        // The setting is read with a default of 0, so a missing key counts as unfolded. Only
        // exactly 1 means folded.
        val value = Settings.Global.getInt(
            context.contentResolver, "oplus_system_folding_mode", 0
        )
        return 1 == value
    }
}
