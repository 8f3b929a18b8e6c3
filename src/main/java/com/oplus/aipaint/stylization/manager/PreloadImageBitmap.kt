/*
 * Downloads an image as a bitmap through Glide with full disk caching, blocking for up to 20
 * seconds, then on success fixes the thumbnail shape if none is set yet and saves the bitmap under
 * its URL.
 */
package com.oplus.aipaint.stylization.manager

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.common.utils.AppLogger
import com.oplus.aipaint.stylization.entity.ThumbnailShape
import java.util.concurrent.TimeUnit

internal suspend fun StylizationGenerateManager.preloadImageBitmap(
    imageUrl: String
): Bitmap? {
    // get blocks the calling thread and throws if the load fails or times out; Glide needs it off
    // the main thread.
    val bitmap =
        Glide.with(contextOf)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(imageUrl)
            .submit()
            .get(20L, TimeUnit.SECONDS)
    if (null != bitmap) {
        AppLogger.logInfo(
            "StylizationGenerateManager",
            "preloadImage:1 ${bitmap.width},${bitmap.height},${getThumbnailShape()}"
        )
        if (getThumbnailShape() == ThumbnailShape.SHAPE_NONE)
            resolveThumbnailShape(bitmap.width, bitmap.height)
        FileProviderUtils.saveDownloadBitmap(
            imageUrl,
            bitmap,
            bitmap.width,
            bitmap.height
        )
    }
    return bitmap
}
