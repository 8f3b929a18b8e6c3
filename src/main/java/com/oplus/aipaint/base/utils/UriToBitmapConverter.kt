/*
 * Decodes an image behind a content Uri into a Bitmap that fits the bounds of a ConvertConfig.
 * convertWithConfig reads only the image bounds first and rejects images below the minimum size.
 * It then works out a target size and a power-of-two sample size, decodes with that sample,
 * optionally applies EXIF orientation, and scales to the exact target. The rotation and scaling
 * helpers recycle their input bitmap whenever they return a new one, so only the returned bitmap
 * stays usable. Failures are logged and become null, or the unchanged bitmap inside those helpers.
 */
package com.oplus.aipaint.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import kotlin.math.max
import kotlin.math.min

object UriToBitmapConverter {
    
    private const val TAG = "UriToBitmapConverter"

    /**
     * Max bounds cap the output size, min bounds reject source images smaller than them, and
     * config is the pixel format requested from the decoder.
     */
    data class ConvertConfig(
        val maxWidth: Int = 2048,
        val maxHeight: Int = 2048,
        val minWidth: Int = 150,
        val minHeight: Int = 150,
        val keepAspectRatio: Boolean = true,
        val autoRotate: Boolean = false,
        val compressQuality: Int = 85,
        val config: Bitmap.Config = Bitmap.Config.ARGB_8888
    )
    
    /**
     * Original dimensions come from the bounds-only decode. isScaled compares them with the
     * output, so a size change caused only by sampling or a 90-degree turn also counts as scaled.
     * fileSize is 0 when the size could not be read.
     */
    data class ConvertResult(
        val bitmap: Bitmap,
        val originalWidth: Int,
        val originalHeight: Int,
        val finalWidth: Int,
        val finalHeight: Int,
        val isScaled: Boolean,
        val isRotated: Boolean,
        val fileSize: Long
    )

    @JvmStatic
    fun convertToBitmap(
        uri: Uri,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        val config = ConvertConfig(maxWidth = maxWidth, maxHeight = maxHeight)
        /**
         * Any failure inside convertWithConfig surfaces here as null.
         */
        return convertWithConfig(uri, config)?.bitmap
    }

    /**
     * The Uri is opened up to four times (bounds, decode, EXIF, file size), so it must be readable
     * more than once.
     */
    @JvmStatic
    fun convertWithConfig(
        uri: Uri,
        config: ConvertConfig
    ): ConvertResult? = runCatching {
        val context = AppContextHolder.getApplicationContext()

        val originalInfo = getBitmapInfo(context, uri) ?: run {
            LogUtils2.logError(TAG, "Failed to get original bitmap info")
            return@runCatching null
        }

        // The minimum is checked against the raw stored dimensions, before any orientation or
        // downscaling.
        if (originalInfo.width < config.minWidth || originalInfo.height < config.minHeight) {
            LogUtils2.logWarn(TAG, "Image too small: ${originalInfo.width}x${originalInfo.height}, required: ${config.minWidth}x${config.minHeight}")
            return@runCatching null
        }

        val targetSize = calculateTargetSize(
            originalInfo.width,
            originalInfo.height,
            config
        )
        
        // With default bounds, an 8000x6000 source gets a 2048x1536 target; both ratios truncate
        // to 3, so the sample is 2 and the decode yields about 4000x3000.
        val sampleSize = calculateSampleSize(
            originalInfo.width,
            originalInfo.height,
            targetSize.width,
            targetSize.height
        )

        val decodedBitmap = decodeSampledBitmap(context, uri, sampleSize, config.config)
            ?: return@runCatching null

        val rotatedBitmap = if (config.autoRotate) {
            applyExifRotation(context, uri, decodedBitmap)
        } else {
            decodedBitmap
        }

        // A change of dimensions here means a 90 or 270 degree turn, so the target is recomputed
        // from the swapped original size. A 180 degree turn and the flips keep the dimensions and
        // reuse targetSize.
        val finalSize = if (decodedBitmap.width != rotatedBitmap.width || decodedBitmap.height != rotatedBitmap.height) {
            calculateTargetSize(originalInfo.height, originalInfo.width, config)
        } else {
            targetSize
        }
        // Scaling is skipped only when the decode already has the exact target size, for example a
        // source within bounds decoded at sample 1.
        val bitmap = if (rotatedBitmap.width == finalSize.width && rotatedBitmap.height == finalSize.height) {
            rotatedBitmap
        } else {
            scaleBitmap(rotatedBitmap, finalSize.width, finalSize.height, config.keepAspectRatio)
        }

        val fileSize = getFileSize(context, uri)
        
        // Scaled and rotated are judged by a change of dimensions
        val result = ConvertResult(
            bitmap = bitmap,
            originalWidth = originalInfo.width,
            originalHeight = originalInfo.height,
            finalWidth = bitmap.width,
            finalHeight = bitmap.height,
            isScaled = originalInfo.width != bitmap.width || originalInfo.height != bitmap.height,
            isRotated = decodedBitmap.width != rotatedBitmap.width || decodedBitmap.height != rotatedBitmap.height,
            fileSize = fileSize
        )
        
        LogUtils2.logDebug(TAG, "Convert completed: $result")
        result
    }.onFailure { e ->
        LogUtils2.logError(TAG, "Convert failed: ${e.message}")
    }.getOrNull()

    /**
     * The per-axis ratios are truncated to integers, so a source 1.9 times the target gets sample
     * 1, and 3.9 times gets sample 2. The decode never comes out smaller than the target, and
     * scaleBitmap removes the rest.
     */
    private fun calculateSampleSize(
        originalWidth: Int,
        originalHeight: Int,
        targetWidth: Int,
        targetHeight: Int
    ): Int {
        var inSampleSize = 1
        val ratio = if (originalHeight <= targetHeight && originalWidth <= targetWidth) {
            1
        } else {
            val heightRatio = (originalHeight.toFloat() / targetHeight).toInt()
            val widthRatio = (originalWidth.toFloat() / targetWidth).toInt()
            max(heightRatio, widthRatio)
        }
        
        // Largest power of two not above the downscale ratio
        while (inSampleSize * 2 <= ratio) {
            inSampleSize *= 2
        }
        
        return inSampleSize
    }

    private data class TargetSize(
        val width: Int,
        val height: Int
    )
    
    private data class BitmapInfo(
        val width: Int,
        val height: Int,
        val mimeType: String?
    )

    /**
     * Without keepAspectRatio each axis is clamped on its own. With it, one uniform factor is used
     * and never above 1. For example, 4096x1024 under 2048x2048 gives ratios 0.5 and 2.0, so the
     * result is 2048x512. Results are truncated toward zero.
     */
    private fun calculateTargetSize(
        originalWidth: Int,
        originalHeight: Int,
        config: ConvertConfig
    ): TargetSize {
        if (!config.keepAspectRatio) {
            return TargetSize(
                width = min(originalWidth, config.maxWidth),
                height = min(originalHeight, config.maxHeight)
            )
        }

        val widthRatio = config.maxWidth.toFloat() / originalWidth
        val heightRatio = config.maxHeight.toFloat() / originalHeight
        val scaleRatio = min(widthRatio, heightRatio)
        
        return if (scaleRatio < 1.0) {
            TargetSize(
                width = (originalWidth * scaleRatio).toInt(),
                height = (originalHeight * scaleRatio).toInt()
            )
        } else {
            TargetSize(originalWidth, originalHeight)
        }
    }

    /**
     * Returns null when no stream can be opened or BitmapFactory cannot decode it;
     * inPreferredConfig is only a preference to the decoder.
     */
    private fun decodeSampledBitmap(
        context: Context,
        uri: Uri,
        sampleSize: Int,
        config: Bitmap.Config
    ): Bitmap? = runCatching {
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = config
        }

        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, options)
        }
    }.onFailure { e ->
        LogUtils2.logError(TAG, "Failed to decode sampled bitmap: ${e.message}")
    }.getOrNull()

    /**
     * With inJustDecodeBounds, decodeStream allocates no pixels but fills outWidth, outHeight and
     * outMimeType in options.
     */
    private fun getBitmapInfo(context: Context, uri: Uri): BitmapInfo? = runCatching {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, options)
        }

        val width = options.outWidth
        val height = options.outHeight
        
        // Non-positive dimensions mean the stream was missing or not a decodable image.
        if (width > 0 && height > 0) {
            BitmapInfo(width, height, options.outMimeType)
        } else {
            null
        }
    }.onFailure { e ->
        LogUtils2.logError(TAG, "Failed to get bitmap info: ${e.message}")
    }.getOrNull()

    /**
     * Orientation is read from a fresh stream, because the decoded bitmap carries no EXIF data.
     */
    private fun applyExifRotation(context: Context, uri: Uri, bitmap: Bitmap): Bitmap = runCatching {
        val inputStream = context.contentResolver.openInputStream(uri)
        inputStream?.use { stream ->
            val exif = androidx.exifinterface.media.ExifInterface(stream)
            val orientation = exif.getAttributeInt(
                androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION,
                androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL
            )
            
            val matrix = android.graphics.Matrix()
            // Only these five orientations build a matrix; any other value leaves it as the
            // identity.
            when (orientation) {
                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90 -> 
                    matrix.postRotate(90f)
                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180 -> 
                    matrix.postRotate(180f)
                androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270 -> 
                    matrix.postRotate(270f)
                androidx.exifinterface.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> 
                    matrix.postScale(-1f, 1f)
                androidx.exifinterface.media.ExifInterface.ORIENTATION_FLIP_VERTICAL -> 
                    matrix.postScale(1f, -1f)
            }
            
            // An identity matrix returns the same bitmap unchanged, with no copy. The new bitmap
            // is filtered and its dimensions follow the rotation.
            if (!matrix.isIdentity) {
                val rotatedBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                )
                if (rotatedBitmap !== bitmap) {
                    bitmap.recycle()
                }
                rotatedBitmap
            } else {
                bitmap
            }
        } ?: bitmap
    }.onFailure { e ->
        LogUtils2.logError(TAG, "Failed to handle EXIF rotation: ${e.message}")
    }.getOrElse { bitmap }

    /**
     * The keepAspectRatio branch stretches straight to the given size; the target from
     * calculateTargetSize is already proportional. The other branch draws the source into a new
     * bitmap of the same config with bitmap filtering.
     */
    private fun scaleBitmap(
        bitmap: Bitmap,
        targetWidth: Int,
        targetHeight: Int,
        keepAspectRatio: Boolean
    ): Bitmap = runCatching {
        if (keepAspectRatio) {
            val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap, targetWidth, targetHeight, true
            )
            if (scaledBitmap !== bitmap) {
                bitmap.recycle()
            }
            scaledBitmap
        } else {
            val config = bitmap.config ?: run {
                LogUtils2.logWarn(TAG, "Failed to scale config: ${bitmap.config}")
                // This return leaves scaleBitmap itself and hands back the unscaled input when the
                // bitmap has no config.
                return bitmap
            }
            val scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, config)
            val canvas = android.graphics.Canvas(scaledBitmap).apply {
            val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG)
            drawBitmap(
                bitmap,
                android.graphics.Rect(0, 0, bitmap.width, bitmap.height),
                android.graphics.Rect(0, 0, targetWidth, targetHeight),
                paint
            )
            }
            if (scaledBitmap !== bitmap) {
                bitmap.recycle()
            }
            scaledBitmap
        }
    }.onFailure { e ->
        LogUtils2.logError(TAG, "Failed to scale bitmap: ${e.message}")
    }.getOrElse { bitmap }

    /**
     * Yields 0 when no descriptor is returned or the call throws. ParcelFileDescriptor.statSize
     * can be negative when the descriptor is not a regular file.
     */
    private fun getFileSize(context: Context, uri: Uri): Long = runCatching {
        context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
            pfd.statSize
        } ?: 0L
    }.onFailure { e ->
        LogUtils2.logWarn(TAG, "Failed to get file size: ${e.message}")
    }.getOrDefault(0L)
}
