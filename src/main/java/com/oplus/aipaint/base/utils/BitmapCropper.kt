/*
 * Crops a bitmap to a rectangle after clamping the rectangle to the bitmap's edges, and returns
 * null when cropping fails.
 */
package com.oplus.aipaint.base.utils

import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.aipaint.common.utils.AppLogger

object BitmapCropper {
    /**
     * 裁剪Bitmap
     */
    fun cropBitmap(sourceBitmap: Bitmap, cropRect: Rect): Bitmap? {
        return try {
            // Clamping keeps the region inside the source: for a 100x80 bitmap, Rect(-10, 20, 150,
            // 90) becomes (0, 20, 100, 80), a 100x60 crop. A rectangle left with zero or negative
            // width or height makes createBitmap throw, which is caught below and yields null.
            val adjustedCropRect = Rect(
                cropRect.left.coerceAtLeast(0),
                cropRect.top.coerceAtLeast(0),
                cropRect.right.coerceAtMost(sourceBitmap.width),
                cropRect.bottom.coerceAtMost(sourceBitmap.height)
            )
            return Bitmap.createBitmap(
                sourceBitmap,
                adjustedCropRect.left,
                adjustedCropRect.top,
                adjustedCropRect.width(),
                adjustedCropRect.height()
            )
        } catch (e: Throwable) {
            AppLogger.logError("BitmapCropper", "cropBitmap: $e")
            null
        }
    }
}
