/*
 * Answers screen and window questions for the current device: system bar heights, real display
 * size, orientation, tablet and folding state, and floating-window and split-screen state. Most
 * methods read framework resources, Settings.Global or Oplus system services through the
 * application context, and fall back to 0 or false when a lookup fails. Tablet and fold-remap
 * feature flags are cached in nullable fields after the first successful query, so isFolded and
 * isPhoneMode depend on those caches.
 */
package com.oplus.aipaint.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.OplusActivityManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Size
import android.view.Display
import android.view.WindowManager
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.splitscreen.OplusSplitScreenManager

private const val TAG = "ScreenUtils"

/**
 * 屏幕工具
 */
object ScreenUtils {
    /**
     * null means not yet queried; a failed query leaves it null, so the next call queries again.
     */
    private var isPadCache: Boolean? = null
    private var qingTingCache: Boolean? = null

    /**
     * 高度
     */
    @JvmStatic
    @SuppressLint("InternalInsetResource")
    fun getNavigationBarHeight(): Int {
        val resources = AppContextHolder.applicationContext.resources
        // Looks up the framework dimension by name; getIdentifier returns 0 when the resource is
        // absent, which this method reports as height 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val height = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
        LogUtils2.logDebug(TAG, "getNavigationBarHeight: height $height")
        return height
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getRealScreenSize(context: Context): Size {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        // getRealSize fills the point with the full display size in pixels without subtracting
        // system bars, and width and height follow the current rotation.
        wm.defaultDisplay.getRealSize(point)
        return Size(point.x, point.y)
    }

    @JvmStatic
    fun getStatusBarHeight(): Int {
        val resources = AppContextHolder.applicationContext.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

// <editor-fold defaultstate="collapsed" desc="判断是否是折叠屏">

    /**
     * 读取系统折叠模式，值为1时返回true；
     * 清霁屏设备直接返回false。
     */
    @JvmStatic
    fun isFolded(): Boolean {
        return if (isQingTingDevice()) {
            false
        } else {
            // A missing setting reads as 0, which counts as not folded.
            Settings.Global.getInt(AppContextHolder.applicationContext.contentResolver, "oplus_system_folding_mode", 0) == 1
        }
    }

    @JvmStatic
    fun isZoomWindow(): Boolean {
        val oplusActivityManager = OplusActivityManager()
        kotlin.runCatching {
            // Only the first entry of the top app list is checked; it counts when its package name
            // is non-empty and its windowingMode equals 100. Any exception from the system service
            // is logged and yields false.
            val listOplusAppInfo = oplusActivityManager.allTopAppInfos
            if (listOplusAppInfo != null && listOplusAppInfo.isNotEmpty()) {
                val oplusAppInfo = listOplusAppInfo[0]
                if (oplusAppInfo != null && oplusAppInfo.appInfo != null) {
                    val packageName = oplusAppInfo.appInfo.packageName
                    if (!TextUtils.isEmpty(packageName) && oplusAppInfo.windowingMode == 100) {
                        return true//小窗口模式
                    }
                }
            }
        }.onFailure {
            LogUtils2.logError(TAG, "isZoomWindow:$it")
        }

        return false
    }

    /**
     * 是否是清霁屏设备（结果缓存）
     */
    @JvmStatic
    private fun isQingTingDevice(): Boolean {
        if (qingTingCache == null) {
            kotlin.runCatching {
                val sQingTing = "oplus.software.fold_remap_display_disabled"
                // On success the feature result is kept in the object for the rest of the process,
                // so hasFeature is not asked again.
                qingTingCache = OplusFeatureConfigManager.getInstance().hasFeature(sQingTing)
            }.onFailure {
                LogUtils2.logError(TAG, "isQingTingDevice(),error")
            }
        }
        LogUtils2.logDebug(TAG, "isQingTingDevice()," + qingTingCache)
        return qingTingCache ?: false
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="判断是否是横屏">

    /**
     * 是否是横屏
     */
    @JvmStatic
    fun isLandscape(): Boolean {
        return AppContextHolder.applicationContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="判断是否是Pad">

    /**
     * 是否是平板
     */
    @JvmStatic
    fun isPad(): Boolean {
        if (isPadCache == null) {
            kotlin.runCatching {
                val sTablet = "oplus.hardware.type.tablet"
                isPadCache = OplusFeatureConfigManager.getInstance().hasFeature(sTablet)
            }.onFailure {
                LogUtils2.logError(TAG, "isTablet onFailure: $it")
            }
        }
        LogUtils2.logDebug(TAG, "isTablet: $isPadCache")
        return isPadCache ?: false
    }

    // Callers ask the same question as isTablet().
    @JvmStatic
    fun isTablet(): Boolean = isPad()

    /**
     * 是否是手机模式（非平板且未折叠）
     */
    @JvmStatic
    fun isPhoneMode(): Boolean {
        // On devices where isQingTingDevice() is true, isFolded() is always false, so only the
        // tablet check decides.
        return !isPad() && !isFolded()
    }
// </editor-fold>

    @JvmStatic
    fun getDisplayWindowContext(ctx: Context): Context {
        // An Activity is returned unchanged; any other context gets a new window context on the
        // default display with the overlay window type, so views added through its WindowManager
        // use TYPE_APPLICATION_OVERLAY.
        if (ctx is Activity) {
            return ctx
        }
        val displayContext: Context = ctx.createDisplayContext(
                ctx.getSystemService(DisplayManager::class.java).getDisplay(
                        Display.DEFAULT_DISPLAY))
        return displayContext.createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null)
    }

    @JvmStatic
    fun isInSplitScreenMode2(): Boolean {
        var res = false
        kotlin.runCatching {
            // res stays false if the split-screen service call throws.
            res = OplusSplitScreenManager.getInstance().isInSplitScreenMode
        }.onFailure {
            LogUtils2.logError(TAG, "isInSplitScreenMode onFailure: $it")
        }
        LogUtils2.logDebug(TAG, "isInSplitScreenMode: $res")
        return res
    }
}
