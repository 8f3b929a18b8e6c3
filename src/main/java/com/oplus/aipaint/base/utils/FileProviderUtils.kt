/*
 * Turns image URLs into content Uris served by the app's FileProvider. Content URLs pass through
 * unchanged; other URLs are fetched as bitmaps with Glide, written under the cache directory, and
 * the resulting provider Uri is remembered per source URL in one of two maps, one for share and
 * one for download. saveDownloadBitmap fills both maps ahead of time from an already loaded
 * bitmap, so a later convertToProviderUri call for that URL returns the stored Uri without
 * fetching. Every written file is recorded in a list so that clearAllCache can empty the maps and
 * delete the files.
 */
package com.oplus.aipaint.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FileProviderUtils {
    private const val TAG = "FileProviderUtils"
    /**
     * Keyed by the original image URL, with the provider Uri string as the value. Share and
     * download entries are kept apart because their files are compressed in different formats.
     */
    private var downloadUriCache: MutableMap<String, String>? = null
    private var shareUriCache: MutableMap<String, String>? = null
    // Copy-on-write because IO coroutines add to them while clearAllCache walks them.
    private val jpegCacheFiles = CopyOnWriteArrayList<File>()  // jpeg
    private val pngCacheFiles = CopyOnWriteArrayList<File>()  // png

    init {
        downloadUriCache = ConcurrentHashMap()
        shareUriCache = ConcurrentHashMap()
    }

    @JvmStatic
    fun clearAllCache() {
        // Runs on a new IO coroutine, so the call returns before anything is cleared. The maps are
        // emptied first, so lookups stop returning Uris before their files are deleted.
        CoroutineScope(Dispatchers.IO).launch {
            clearUriCaches()
            deleteCacheFiles()
        }
    }

    @JvmStatic
    fun clearUriCaches() {
        downloadUriCache?.clear()
        shareUriCache?.clear()
    }

    @JvmStatic
    fun deleteCacheFiles() {
        // The result of delete is ignored, so a file that is already gone is simply skipped.
        jpegCacheFiles.forEach { it.delete() }
        pngCacheFiles.forEach { it.delete() }
    }

    @JvmStatic
    fun convertToProviderUri(context: Context, imageUrl: String, isShare: Boolean = false): Uri? {
        return try {
            if (imageUrl.startsWith("content")) {
                Uri.parse(imageUrl)
            } else {
                val cachedUri = if (isShare) getShareCachedUri(imageUrl) else getDownloadCachedUri(imageUrl)
                if (cachedUri != null) {
                    LogUtils2.logDebug(TAG, "convertFileProvider: from cache")
                    // This return leaves the function directly, so the cached Uri skips Glide and
                    // every step below.
                    return Uri.parse(cachedUri)
                }
                val pendingTarget = Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .submit()
                LogUtils2.logDebug(TAG, "convertFileProvider: glide download success")
                when (isShare) {
                    true -> {
                        // get waits for the decoded bitmap. If loading fails it throws into the
                        // catch below, so nothing is cached for this URL.
                        val sTarget = pendingTarget.get()
                        // Storing the Uri string under imageUrl lets the next share request for
                        // the same URL take the cache path above.
                        val uri = saveBitmapToCache(context = context, sTarget, isShare = true).also {
                            cacheShareUri(imageUrl, it.toString())
                        }
                        uri
                    }

                    else -> {
                        val uri = saveBitmapToCache(context = context, pendingTarget.get(), isShare = false).also {
                            cacheDownloadUri(imageUrl, it.toString())
                        }
                        // Parses the string form again, which gives a Uri equal to the one just
                        // produced.
                        Uri.parse(uri.toString())
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "convertFileProvider:$e")
            null
        }
    }

    /**
     * convert local File to FileProvider Uri
     */
    @JvmStatic
    fun convertFileToUri(file: File): Uri? {
        return try {
            // getUriForFile throws when the file lies outside the paths configured for this
            // authority. That error is logged and reported as null.
            FileProvider.getUriForFile(AppContextHolder.getApplicationContext(), "com.oplus.aipaint.fileprovider", file)
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "convertFileToFileProvider: ${e.message}")
            null
        }
    }

    /**
     * copy the content behind a ContentProvider Uri to a local file
     */
    @JvmStatic
    fun copyUriToFile(uri: Uri, tempFile: File) {
        try {
            // If openInputStream returns null, nothing is written. Errors are only logged, so the
            // caller cannot tell whether tempFile was filled.
            AppContextHolder.getApplicationContext().contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "convertFileToFileProvider: ${e.message}")
        }
    }

    @JvmStatic
    fun getExportCacheFile(filename: String, fileType: String): File {
        val imagePath = "/image/insert/"
        val path = File(AppContextHolder.getApplicationContext().filesDir, imagePath)
        // For example, getExportCacheFile("a", "png") gives <filesDir>/image/insert/a.png. Only
        // the directory is created, not the file itself.
        return File(path, "$filename.$fileType").also {
            it.parentFile?.mkdirs()
            LogUtils2.logDebugLazy(TAG) { "getExportCacheFile: ${LogUtils2.maskString(it.absolutePath)}" }
        }
    }

    @JvmStatic
    fun getDownloadCachedUri(originUri: String): String? = downloadUriCache?.get(originUri)

    @JvmStatic
    fun getShareCachedUri(originUri: String): String? = shareUriCache?.get(originUri)

    @JvmStatic
    fun cacheDownloadUri(originUri: String, providerUri: String) {
        downloadUriCache?.put(originUri, providerUri)
    }

    @JvmStatic
    fun cacheShareUri(originUri: String, providerUri: String) {
        shareUriCache?.put(originUri, providerUri)
    }

    @JvmStatic
    fun saveBitmapToCache(context: Context, bitmap: Bitmap, isShare: Boolean): Uri {
        // A random UUID in the name means each call writes a new file instead of overwriting an
        // earlier one.
        val cacheFile = File(context.cacheDir, "temp_${UUID.randomUUID()}.jpg").also {
            LogUtils2.logDebug(TAG, "saveBitmapToCache cacheFile:${it.absolutePath}")
        }
        try {
            when (isShare) {
                true -> {
                    var fos: FileOutputStream
                    FileOutputStream(cacheFile).apply { fos = this }.use {
                        // PNG compression is lossless, so the quality value of 80 has no effect on
                        // this branch.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)
                    }
                    pngCacheFiles.add(cacheFile)
                }

                else -> {
                    var fos: FileOutputStream
                    FileOutputStream(cacheFile).apply { fos = this }.use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                    }
                    jpegCacheFiles.add(cacheFile)
                }
            }
        } catch (e: Throwable) {
            // A failed write returns Uri.EMPTY instead of throwing, and the file is not added to
            // the tracking list.
            return Uri.EMPTY
        }
        // The authority is built from the package name, while convertFileToUri uses a fixed
        // authority string.
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            cacheFile
        )
    }

    @JvmStatic
    fun saveDownloadBitmap(imageUri: String, bitmap: Bitmap, width: Int, height: Int) {
        // Does nothing when either map already holds the URL. Otherwise it writes the same bitmap
        // twice, as PNG for share and JPEG for download, and caches both Uris. Width and height
        // are only logged.
        val cachedUri = getShareCachedUri(imageUri)
        if (cachedUri == null) {
            if (getDownloadCachedUri(imageUri) == null) {
                CoroutineScope(Dispatchers.IO).launch {
                    LogUtils2.logDebugLazy(TAG) { "saveDownloadBitmap width: $width, height: $height, ${bitmap.width}, ${bitmap.height}" }
                    val context = AppContextHolder.getApplicationContext()
                    val shareUri = saveBitmapToCache(context, bitmap, isShare = true)
                    val downloadUri = saveBitmapToCache(context, bitmap, isShare = false)
                    cacheShareUri(imageUri, shareUri.toString())
                    cacheDownloadUri(imageUri, downloadUri.toString())
                }
            }
        }
    }
}
