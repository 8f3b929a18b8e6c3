/*
 * Loads the URL as a bitmap through Glide, caching it on disk, and blocks for up to 20 seconds
 * waiting for it. A non-null bitmap is saved under the URL together with its width and height, and
 * that bitmap is returned.
 */
package com.oplus.aipaint.stylization.manager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.oplus.aipaint.base.utils.FileProviderUtils
import java.util.concurrent.TimeUnit

internal class WatermarkImageDownloadJob(
    private val manager: StylizationGenerateManager,
    private val imageUrl: String,
) {
    /**
     * Because Future.get blocks the calling thread, a timeout throws instead of returning null.
     */
    suspend operator fun invoke() = Glide.with(manager.contextOf)
        .asBitmap()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .load(imageUrl)
        .submit()
        .get(20, TimeUnit.SECONDS)?.also {
        FileProviderUtils.saveDownloadBitmap(
            imageUrl,
            it,
            it.width,
            it.height
        )
    }
}
