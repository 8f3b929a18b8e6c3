/*
 * Base listener that ignores progress, so subclasses need only handle reset and completion.
 */
package com.oplus.aipaint.base.network.download

abstract class EmptyDownloadListener : DownloadListener {
    override fun onProgress(percent: Long, downloaded: Long) {
    }

}
