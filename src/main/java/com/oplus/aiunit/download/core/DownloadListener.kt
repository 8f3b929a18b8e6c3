/*
 * Receives download lifecycle callbacks carrying full and offset sizes; only onQuery has an empty
 * default body, so implementers may ignore query results.
 */
package com.oplus.aiunit.download.core

/**
 * The listener of download.
 */
interface DownloadListener {

    fun onStart(fullSize: Long, offsetSize: Long)

    fun onPrepare(fullSize: Long, offsetSize: Long)

    fun onSuccess(fullSize: Long, downloadSize: Long, fromBreakpoint: Boolean)

    fun onProgress(fullSize: Long, offsetSize: Long, speed: Long)

    fun onInstall()

    fun onQuery(downloadInfo: DownloadInfo?) {}

    fun onCancel()

    fun onFail(errorCode: Int)
}
