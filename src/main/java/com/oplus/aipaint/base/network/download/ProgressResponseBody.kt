/*
 * Response body that passes bytes through unchanged while reporting running totals to a listener.
 */
package com.oplus.aipaint.base.network.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class ProgressResponseBody(private val inner: ResponseBody, private val listener: DownloadListener) : ResponseBody() {

    /**
     * Lazy, so every source() call returns the same wrapped source and the byte count keeps
     * accumulating instead of restarting.
     */
    private val bufferedSource: BufferedSource by lazy {
        createProgressSource(inner.source()).buffer()
    }

    private fun createProgressSource(source: Source): Source {
        return ProgressSource(source, this)
    }

    override fun contentLength(): Long = inner.contentLength()

    override fun contentType(): MediaType? = inner.contentType()

    override fun source(): BufferedSource = bufferedSource

    class ProgressSource(delegate: Source, private val body: ProgressResponseBody) : ForwardingSource(delegate) {

        private var bytesRead = 0L

        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            // A result of -1 marks the end of the stream and is not counted.
            if(read!=-1L){
                bytesRead += read
                // Reports the bytes read so far and the total length, which OkHttp gives as -1
                // when it is unknown.
                body.listener.onProgress(bytesRead, body.contentLength())
            }
            return read
        }

    }
}
