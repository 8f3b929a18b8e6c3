package com.oplus.aiunit.download.core

/**
 * The listener of download.
 */
interface DownloadListener {

    fun onStart2(fullSize: Long, offsetSize: Long)

    fun onPause(fullSize: Long, offsetSize: Long)

    fun onResume(fullSize: Long, downloadSize: Long, fromBreakpoint: Boolean)

    fun onProgress2(fullSize: Long, offsetSize: Long, speed: Long)

    fun onComplete()

    /**
     * The only callback with an empty default body, so implementers may skip it.
     */
    fun onSuccess2(info: DownloadInfo?) {}

    fun onCancel()

    fun onError2(err: Int)
}
