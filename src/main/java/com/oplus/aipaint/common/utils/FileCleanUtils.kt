/*
 * Deletes single files, and removes the entries of one directory whose last-modified time is older
 * than a given age, reporting their names without the extension.
 */
package com.oplus.aipaint.common.utils

import java.io.File

/**
 * 文件清理工具类
 */

object FileCleanUtils {

    @JvmStatic
    fun deleteFile(file: File): Boolean {
        return if (file.exists()) {
            file.delete()
        } else true
    }

    /**
     * 移除过期的文件，返回移除文件的文件名
     */
    @JvmStatic
    fun removeExpiredFileNames(dir: File, millisBefore: Int): ArrayList<String> {
        val currentTimeMs = System.currentTimeMillis()
        // Example: at 1,000,000 ms with millisBefore 60,000, files modified before 940,000 ms are
        // removed.
        val expireTimeMs = currentTimeMs - millisBefore

        var removeFileNames = ArrayList<String>()
        dir.let { historyDir ->
            if (historyDir.exists() && historyDir.isDirectory()) {
                historyDir.listFiles()?.forEach { file: File ->
                    if (file.lastModified() < expireTimeMs) {
                        deleteFile(file)
                        // Only the last dot is cut, so "a.b.png" is reported as "a.b".
                        removeFileNames.add(file.name.substringBeforeLast("."))
                    }
                }
            }
        }
        return removeFileNames
    }
}
