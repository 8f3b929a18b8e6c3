/*
 * Deletes expired files from the crop image directory under the app files directory on the IO
 * coroutine scope, then logs either the removed count or the error.
 */
package com.oplus.aipaint.base.repository.imagecache

import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.FileCleanUtils
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.launch
import java.io.File

object CropImageFileCache {
    // 清除超过12小时的文件
    @JvmStatic
    fun clearCache() {
        // This is launched asynchronously, so clearCache returns before anything is deleted; every
        // Throwable is caught and only logged.
        CoroutineScopes.ioScope.launch {
            try {
                val rootCachePath = AppContextHolder.getApplicationContext().filesDir.absolutePath + "/image/crop/"
                val result = FileCleanUtils.removeExpiredFileNames(File(rootCachePath), 12 * 3600 * 1000)
                LogUtils2.logDebug("CropImageFileCache", "clearCache size: ${result.size}")
            } catch (e: Throwable) {
                LogUtils2.logError("CropImageFileCache", "clearCache error: ${e.message}")
            }
        }
    }

}
