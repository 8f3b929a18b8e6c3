/*
 * Reads images behind content URIs through the application's content resolver. checkBitmapValidity
 * decodes only the header to get the width-to-height ratio, and decodeUriToBitmap decodes the full
 * image. Both catch any failure, log it and return a failure value instead of throwing.
 */
package com.oplus.aipaint.base.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.AppLogger

object BitmapUtils {

    @JvmStatic
    fun checkBitmapValidity(uri: Uri): Pair<Boolean, Float?> {
        return try {
            val bounds = BitmapFactory.Options()
            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
            // allocates no pixels, so large images can be measured cheaply.
            bounds.inJustDecodeBounds = true
            // use closes the file descriptor after decoding; a null descriptor is passed on to the
            // decoder as null.
            AppContextHolder.getApplicationContext()
                .contentResolver.openFileDescriptor(uri, "r").use { pfd ->
                    BitmapFactory.decodeFileDescriptor(
                        pfd?.fileDescriptor, Rect(), bounds
                    )
                }
            val layoutW = bounds.outWidth
            val layoutH = bounds.outHeight
            AppLogger.logDebug(
                "BitmapUtils",
                "isBitmapValidByMinLimitSize " +
                        "outWidth: $layoutW, outHeight: $layoutH"
            )
            // The first value is true whenever no exception was thrown. The ratio is width over
            // height, so 1920x1080 gives about 1.78. Because this is float division, a zero height
            // yields infinity or NaN instead of an exception.
            Pair(true, layoutW.toFloat() / layoutH)
        } catch (throwable: Throwable) {
            AppLogger.logError("BitmapUtils", "isBitmapValidByWidthOrHeight onFailure: $throwable")
            Pair(false, null)
        }
    }

    @JvmStatic
    fun decodeUriToBitmap(uri: Uri): Bitmap? {
        // Stays null if the stream can't be opened, decoding returns nothing, or an exception is
        // thrown.
        var bitmap: Bitmap? = null
        try {
            AppContextHolder.getApplicationContext()
                .contentResolver.openInputStream(uri).use { inputStream ->
                    bitmap = BitmapFactory.decodeStream(inputStream)
                }
        } catch (throwable: Throwable) {
            AppLogger.logError("BitmapUtils", "uriToBitmap: $throwable")
        }
        return bitmap
    }

}
