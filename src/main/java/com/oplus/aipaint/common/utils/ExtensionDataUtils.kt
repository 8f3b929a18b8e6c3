/*
 * Reads and writes a keyed byte payload stored as extension data inside a file, through
 * FileExtendedContainer. Reading opens the container from a file path in read mode. Writing opens
 * a read-write descriptor for a content Uri through the ContentResolver, then adds the bytes, tags
 * the edit and commits it through the container's editor. Each call builds its own container, so
 * calls share no state. Failures inside the read and write steps are logged and reported as null
 * or false instead of being thrown.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor

import com.oplus.gallery.foundation.fileaccess.extension.FileExtendedContainer
import com.oplus.gallery.foundation.fileaccess.extension.OpenFileMode

/**
 * 扩展数据读写工具类
 */

object ExtensionDataUtils {

    private const val TAG = "ExtensionDataHelper"

    @JvmStatic
    fun readByteData(path: String, key: String): ByteArray? {
        val extendedContainer = FileExtendedContainer()
        return try {
            extendedContainer.setDataSource(path, OpenFileMode.MODE_READ)
            val data = extendedContainer.getExtensionData(key)
            LogUtils.logInfo(TAG, "readByteData: size = ${data?.size}")
            return data
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "readByteData: error ${e.message}")
            null
        } finally {
            // Closing is wrapped, so an error while closing cannot replace the data or null
            // already chosen as the result.
            runCatching {
                extendedContainer.close()
            }
        }
    }

    @JvmStatic
    fun writeByteData(context: Context, data: ByteArray, uri: Uri, key: String): Boolean {
        val extendedContainer = FileExtendedContainer()
        val result = try {
            LogUtils.logDebug(TAG, "writeByteData: data ${data.size}")
            var fd: ParcelFileDescriptor? = null
            try {
                fd = context.contentResolver.openFileDescriptor(uri, OpenFileMode.MODE_READ_AND_WRITE.mode)
                fd?.let {
                    extendedContainer.setDataSource(it, OpenFileMode.MODE_READ_AND_WRITE, true)
                }
            } catch (e: Throwable) {
                LogUtils.logError(TAG, "writeByteData openFileDescriptor error ${e.message}")
                try {
                    fd?.close()
                } catch (e: Throwable) {
                    LogUtils.logError(TAG, "writeByteData closeFileDescriptor error ${e.message}")
                }
                // If opening or attaching the descriptor fails, the call ends with false before
                // any data is written.
                return false
            }

            val editor = extendedContainer.editor()
            editor?.addExtensionData(key, data)
            editor?.setTag("wtmk")
            editor?.commit()
            true
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "writeByteData: error ${e.message}")
            false
        }
        extendedContainer.close()
        return result
    }
}
