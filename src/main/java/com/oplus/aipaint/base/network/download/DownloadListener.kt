/*
 * Callbacks for one download: progress as bytes arrive, then either completion with the file or a
 * reset.
 */
package com.oplus.aipaint.base.network.download

import java.io.File

interface DownloadListener {

    /**
     * 下载进度回调
     */
    fun onProgress(percent: Long, downloaded: Long)

    /**
     * 下载失败时被调用，随后目标文件会被删除
     */
    fun onReset()

    /**
     * 下载完成时被调用(成功时候被调用)
     */
    fun onComplete(file: File)
}
