package com.oplus.aipaint.base.utils

import android.content.Context
import android.net.Uri
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import java.io.File
import java.util.UUID

/**
 * Copies content URIs into the app's private files directory.
 */
object CopyUriFileUtils {
    private const val TAG = "CopyUriFileUtils"

    /**
     * Copies the content behind [uri] into filesDir + [dir] under a new random name ending in
     * [format] (e.g. ".png"). Returns null, and leaves no file behind, when the copy fails.
     */
    @JvmStatic
    fun copyOriginUriFile(context: Context, uri: String, dir: String, format: String): File? {
        val file = createNewFile(dir, "${UUID.randomUUID()}$format")
        return runCatching {
            context.contentResolver.openInputStream(Uri.parse(uri))!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file
        }.onFailure {
            LogUtils2.logError(TAG, "copyOriginUriFile error: ${it.message}")
            file.delete()
        }.getOrNull()
    }

    /**
     * The file [name] in filesDir + [dir]; the directory is created when missing.
     */
    @JvmStatic
    fun createNewFile(dir: String, name: String): File {
        val folder = File(AppContextHolder.applicationContext.filesDir.absolutePath + dir)
        folder.mkdirs()
        return File(folder, name)
    }
}
