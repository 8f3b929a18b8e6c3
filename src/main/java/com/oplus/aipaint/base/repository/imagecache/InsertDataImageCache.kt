/*
 * Manages the insert image cache in two ways: clearCache prunes expired files from image/insert on
 * the IO scope, and writeExportData attaches up to three optional payloads to an exported image
 * URI through ExtensionDataUtils under fixed keys. The writes happen in a fixed order and stop at
 * the first failure.
 */
package com.oplus.aipaint.base.repository.imagecache

import android.net.Uri
import com.oplus.aipaint.base.repository.imagecache.entity.ImageMetaData
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.ExtensionDataUtils
import com.oplus.aipaint.common.utils.FileCleanUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.toJson
import kotlinx.coroutines.launch
import java.io.File

object InsertDataImageCache {

    @JvmStatic
    fun clearCache() {
        // Follows the same pattern as the crop cache: the caller never waits, and any Throwable is
        // logged rather than thrown.
        CoroutineScopes.ioScope.launch {
            try {
                val rootCachePath = AppContextHolder.getApplicationContext().filesDir.absolutePath + "/image/insert/"
                val result = FileCleanUtils.removeExpiredFileNames(File(rootCachePath), 12 * 3600 * 1000)
                LogUtils2.logDebug("InsertDataImageCache", "clearCache size: ${result.size}")
            } catch (e: Throwable) {
                LogUtils2.logError("InsertDataImageCache", "clearCache error: ${e.message}")
            }
        }
    }

    /**
     * Runs on the caller's thread. A null argument skips its write and counts as success, so a
     * call with only the URI returns true.
     */
    @JvmStatic
    fun writeExportData(exportImageUri: Uri, originImageDataWithoutCrop: ByteArray? = null,
                        imageDataWithoutWatermark: ByteArray? = null,
                        metaData: ImageMetaData? = null): Boolean {
        val context = AppContextHolder.getApplicationContext()

        // 写入原始图片数据
        val writeOriginImageData = if (null == originImageDataWithoutCrop) true else ExtensionDataUtils.writeByteData(context, originImageDataWithoutCrop, exportImageUri, "aipaint.origin.image")
        if (null != originImageDataWithoutCrop) {
            LogUtils2.logDebug("InsertDataImageCache", "write origin picture data ：${writeOriginImageData}")
        }
        // Returning here skips the remaining writes. This method does not remove data already
        // written under earlier keys, so a false result can leave partial extension data behind.
        if (!writeOriginImageData) {
            return false
        }

        // 写入无水印图片数据
        val writeVerticesImageData = if (null == imageDataWithoutWatermark) true else ExtensionDataUtils.writeByteData(context, imageDataWithoutWatermark, exportImageUri, "aipaint.taregt.nonewatermark.image")
        if (null != imageDataWithoutWatermark) {
            LogUtils2.logDebug("InsertDataImageCache", "write vertices picture data ：${writeVerticesImageData}")
        }
        if (!writeVerticesImageData) {
            return false
        }

        // 写入元数据
        val writeMeteData = if (null == metaData) true else ExtensionDataUtils.writeByteData(context, metaData.toJson().toByteArray(), exportImageUri, "aipaint.origin.metadata")
        if (null != metaData) {
            LogUtils2.logDebug("InsertDataImageCache", "write mete data ：${writeMeteData}")
        }
        // Only the metadata result is returned because earlier failures have already returned
        // false, so true means every non-null payload was written.
        return writeMeteData
    }
}
