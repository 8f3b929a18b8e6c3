/*
 * Reports home-screen analytics for an ImageInfo, with each report launched on
 * CoroutineScopes.ioScope so callers never wait. A click records whether the entry is the chart
 * icon or a style icon. Entering home reads only the image bounds from the local URI and reports
 * its width and height. That report is skipped when there is no URI or the size cannot be read.
 */
package com.oplus.aipaint.base.datatrack

import android.graphics.BitmapFactory
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.repository.imagecache.entity.toTrackParams
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.launch

/**
 * 首页打点
 */
object HomeDataTrack {
    private const val TAG = "HomeDataTrack"

    /**
     * 点击事件打点
     */
    @JvmStatic
    fun reportClickFunction(imageInfo: ImageInfo) {
        CoroutineScopes.ioScope.launch {
            // jumpFunction 为 1 时表示图表入口
            val isChartIcon = imageInfo.editOriginInfo?.jumpFunction == 1
            // Fixed panel "painting_icon" and extra "0", with empty feature and chart type.
            DataTrackReporter.reportClick(
                imageInfo.toTrackParams(),
                "painting_icon",
                if (isChartIcon) "chart_icon" else "style_icon",
                "0",
                "",
                "",
            )
        }
    }

    /**
     * 进入首页打点
     */
    @JvmStatic
    fun reportEnterHome(
        imageInfo: ImageInfo,
    ) {
        CoroutineScopes.ioScope.launch {
            // With no local URI, nothing is reported.
            imageInfo.localOriginUri?.let { uri ->
                val opts = BitmapFactory.Options()
                // Bounds-only decode: BitmapFactory fills outWidth and outHeight without
                // allocating pixels.
                opts.inJustDecodeBounds = true
                try {
                    AppContextHolder.applicationContext.contentResolver.openInputStream(uri).use {
                        BitmapFactory.decodeStream(it, null, opts)
                    }
                } catch (e: Throwable) {
                    // Errors are logged and swallowed; the size check below then decides whether
                    // to report.
                    LogUtils2.logError(TAG, "uriToBitmap: $e")
                }
                val width = opts.outWidth
                val height = opts.outHeight
                // If opening or decoding failed, the bounds stay non-positive and the report is
                // dropped instead of sending an invalid size.
                if (width > 0 && height > 0) {
                    DataTrackReporter.reportEnterHome(imageInfo.toTrackParams(), width, height)
                }
            }
        }
    }
}
