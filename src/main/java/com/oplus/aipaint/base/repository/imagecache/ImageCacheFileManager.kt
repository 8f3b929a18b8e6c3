/*
 * Gives callers one entry point over the image caches. `parseOriginImage` copies the picked image
 * into app-private storage, points `imageInfo.editOriginInfo` at the copy, then hands the copy to
 * `OriginImageFileMeteDataCache` for metadata parsing. `clearCache` fans out to three caches.
 */
package com.oplus.aipaint.base.repository.imagecache

import android.net.Uri
import androidx.annotation.WorkerThread
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.common.utils.LogUtils2

object ImageCacheFileManager {
    private const val TAG = "ImageCacheFileManager"

    /**
     * 清理所有缓存
     */
    @JvmStatic
    fun clearCache() {
        LogUtils2.logDebug(TAG, "clearCache")
        // The three caches are cleared in this order, but the origin cache only starts a
        // background job, so this returns before its files are removed.
        CropImageFileCache.clearCache()
        OriginImageFileMeteDataCache.clearCache()
        InsertDataImageCache.clearCache()
    }

    /**
     * 缓存原图文件并解析
     */
    @JvmStatic
    @WorkerThread
    fun parseOriginImage(imageUri: String, imageFormat: String, imageInfo: ImageInfo): Uri? {
        var result: Uri? = null
        // If the copy fails, no metadata is parsed, `imageInfo` is left untouched and null is
        // returned.
        OriginImageFileMeteDataCache.cacheOriginImageFile(imageUri, imageFormat)?.let { originFile ->
            imageInfo.editOriginInfo?.uri = FileProviderUtils.convertFileToUri(originFile).toString()
            result = OriginImageFileMeteDataCache.parseOriginImageMetaData(originFile, imageInfo)
        }
        LogUtils2.logDebug(TAG, "parseOriginImage is Success:${(result != null)}")
        return result
    }

}
