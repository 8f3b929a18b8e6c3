package com.oplus.aiunit.download.core

/**
 * A download package request carrying the package name, the command to run
 * and the listener that receives the download callbacks.
 */
class DownloadRequest(
    internal val name: String,
    internal val command: Command,
    internal val listener: DownloadListener
)
