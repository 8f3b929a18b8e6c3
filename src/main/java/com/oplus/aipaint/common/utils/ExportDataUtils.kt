/*
 * Copies data into shared storage through MediaStore and opens the results in other apps. The Uri
 * and File exporters open a source stream, close it with use, and hand it to a stream exporter.
 * That exporter inserts a row (Documents in the Files collection, Pictures in the Images
 * collection), copies the bytes into the new entry and returns its content Uri, or null on
 * failure. openDocument views such a Uri, and if no app takes it, shows the Documents folder
 * instead: first in a vendor file manager, then in the system document picker.
 */
package com.oplus.aipaint.common.utils

import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File
import java.io.InputStream
import java.io.OutputStream

object ExportDataUtils {

    /**
     * Compared against the lowercased package names of activities that can view the image, so only
     * these gallery apps can be pinned in openWithGallery.
     */
    private val galleryPackageNames = listOf("com.coloros.gallery3d","com.oneplus.gallery")

    @JvmStatic
    fun exportUriToDocument(
        context: Context,
        sourceUri: Uri?,
        fileName: String,
        fileType: String
    ): Uri? {
        try {
            // A null source Uri, or a resolver that yields no stream, returns null without a log
            // entry.
            sourceUri?:return null
            val inputStream = context.contentResolver.openInputStream(sourceUri)
            inputStream ?: return null
            // use closes the source stream once the copy ends or throws; the stream exporter
            // itself does not close its input.
            return inputStream.use { exportStreamToDocument(context,it,fileName, fileType) }
        } catch (e: Throwable) {
           // Throwable is caught, so errors as well as exceptions end in a log line and a null
           // result.
           AppLogger.logError("ExportDataUtils", "exportToDocument:Uri " + e.message)
        }
        return null
    }

    @JvmStatic
    fun exportFileToDocument(
        context: Context,
        sourceFile: File,
        fileName: String,
        fileType: String
    ): Uri? {
        if (!sourceFile.exists()) return null
        try {
            val inputStream = sourceFile.inputStream()
            inputStream.use {
                return exportStreamToDocument(context,it, fileName, fileType)
            }
        } catch (e: Throwable) {
            AppLogger.logError("ExportDataUtils", "exportToDocument:File " + e.message)
        }
        return null
    }

    @JvmStatic
    fun exportStreamToDocument(
        context: Context,
        inputStream: InputStream,
        fileName: String,
        fileType: String
    ):Uri?{
        val resolver: ContentResolver = context.contentResolver
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, fileType)
        // RELATIVE_PATH places the entry in the shared Documents folder; MediaStore honours this
        // column on Android 10 and later.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
        try {
            // Inserting into the Files collection of the primary external volume allows non-media
            // MIME types; a null Uri means the provider refused the row.
            val uri = resolver.insert(MediaStore.Files.getContentUri("external_primary"), values)
            if (uri == null) {
                AppLogger.logError("ExportDataUtils", "exportToDocumentInner err uri is null")
                return null
            }
            val outputStream: OutputStream? = resolver.openOutputStream(uri)
            if (outputStream == null) {
                AppLogger.logError(
                    "ExportDataUtils",
                    "exportToDocumentInner err outputStream is null"
                )
                return null
            }
            outputStream.use {
                // copyTo reads until end of input; closing the output in use flushes the bytes
                // into the entry before its Uri is returned.
                inputStream.copyTo(it)
                AppLogger.logDebug("ExportDataUtils", "exportToDocumentInner success")
            }
            return uri
        } catch (e: Throwable) {
            AppLogger.logError("ExportDataUtils", "exportToDocumentInner err: " + e.message)
        }
        return null
    }

    @JvmStatic
    fun exportUriToPicture(
        context: Context,
        sourceUri: Uri?,
        fileName: String,
        fileType: String
    ): Uri? {
        try {
            sourceUri?:return null
            val inputStream = context.contentResolver.openInputStream(sourceUri)
            return inputStream.use { exportStreamToPicture(context,it,fileName, fileType) }
        } catch (e: Throwable) {
           AppLogger.logError("ExportDataUtils", "exportToPicture:Uri " + e.message)
        }
        return null
    }

    @JvmStatic
    fun exportFileToPicture(
        context: Context,
        sourceFile: File,
        fileName: String,
        fileType: String
    ): Uri? {
        if (!sourceFile.exists()) return null
        try {
            val inputStream = sourceFile.inputStream()
            inputStream.use {
                return exportStreamToPicture(context,it, fileName, fileType)
            }
        } catch (e: Throwable) {
            AppLogger.logError("ExportDataUtils", "exportToPicture:File " + e.message)
        }
        return null
    }

    @JvmStatic
    private fun exportStreamToPicture(
        context: Context,
        inputStream: InputStream?,
        fileName: String,
        fileType: String
    ):Uri?{
        // Same flow as the document exporter, but the row goes into the Images collection under
        // Pictures, where galleries index it.
        val resolver: ContentResolver = context.contentResolver
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, fileType)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        try {
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri == null) {
                AppLogger.logError("ExportDataUtils", "exportToPictureInner err uri is null")
                return null
            }
            val outputStream: OutputStream? = resolver.openOutputStream(uri)
            if (outputStream == null) {
                AppLogger.logError(
                    "ExportDataUtils",
                    "exportToPictureInner err outputStream is null"
                )
                return null
            }
            outputStream.use {
                inputStream?.copyTo(it)
                AppLogger.logDebug("ExportDataUtils", "exportToPictureInner success")
            }
            return uri
        } catch (e: Throwable) {
            AppLogger.logError("ExportDataUtils", "exportToPictureInner err: " + e.message)
        }
        return null
    }

    @JvmStatic
    fun openDocument(
        context: Activity,
        uri: Uri,
        mineType: String,
        isExport: Boolean
    ) {
        // Views the exported Uri with the given MIME type; the read grant lets the viewing app
        // open a content Uri it has no permission for.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, mineType)
        // Assigning flags replaces any earlier ones, so it must come before addFlags or the read
        // grant would be lost.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
            AppLogger.logDebug("ExportDataUtils", "openDocument success")
        } catch (e: Throwable) {
            AppLogger.logError("ExportDataUtils", "openDocument error: " + e.message)
            // When no app can view the file, the Documents folder is shown instead; the Boolean
            // result is not used here.
            openDocumentDir(context,isExport)
        }
    }

    @JvmStatic
    private fun openDocumentDir(context: Activity, isExport: Boolean):Boolean{
        // The vendor file manager is tried first, and the system document picker only if that
        // launch throws; the result is true if either one started.
        var openResult = openWithFileManager(context,isExport)
        if(!openResult){
            openResult = openWithMediaStore(context)
        }
        AppLogger.logDebug("ExportDataUtils", "openDocumentDir success: $openResult")
        return openResult
    }

    @JvmStatic
    fun openWithGallery(uri:Uri,callback: ((Boolean) -> Unit)? = null){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri,"image/jpeg")
        // NEW_TASK is required because the launch uses the application context rather than an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val holderApplicationContext = AppContextHolder.getApplicationContext()
        val reslovesInfoList = holderApplicationContext.packageManager.queryIntentActivities(intent,0)
        if(reslovesInfoList.isNotEmpty()){
            for (reslovesInfo in reslovesInfoList){
               val packageName = reslovesInfo.activityInfo.packageName
                // If a listed gallery handles the intent, the intent is pinned to that activity.
                // With several matches the last one in the list wins, and with none the system
                // chooses.
                if(galleryPackageNames.contains(packageName.lowercase())){
                    intent.setComponent(ComponentName(reslovesInfo.activityInfo.packageName,reslovesInfo.activityInfo.name))
                }
            }
        }
        try {
            holderApplicationContext.startActivity(intent)
            AppLogger.logDebug("ExportDataUtils", "openWithGallery success")
            callback?.invoke(true)
        } catch (e: Throwable) {
            AppLogger.logError("ExportDataUtils", "openWithGallery error: " + e.message)
            callback?.invoke(false)
        }
    }

    @JvmStatic
    private fun openWithFileManager(context: Activity, isExport: Boolean): Boolean {
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        val path = directory.absolutePath

        // Vendor file-manager action with the Documents path in the CurrentDir extra; setPackage
        // makes the launch throw instead of resolving elsewhere when that package is absent.
        val intent = Intent("oppo.filemanager.intent.action.BROWSER_FILE")
        intent.putExtra("CurrentDir", path)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The OnePlus file manager is chosen only when DeviceUtils.isOnePlus() and isExport are
        // both true; all other cases target the ColorOS one.
        val packageName = if (DeviceUtils.isOnePlus() && isExport) {
            "com.oneplus.filemanager"
        } else {
            "com.coloros.filemanager"
        }
        intent.setPackage(packageName)
        try {
            context.startActivity(intent)
            AppLogger.logDebug("ExportDataUtils", "openWithFileManager success")
            return true
        } catch (e: Throwable) {
            AppLogger.logError("ExportDataUtils", "openWithFileManager error: " + e.message)
        }
        return false
    }

    private val documentAppStoreRootDir by lazy {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath
    }

    // Fallback: use MediaStore
    @JvmStatic
    private fun openWithMediaStore(context: Activity):Boolean{
        val rootDir = documentAppStoreRootDir
        // Builds a document ID for the external storage provider: /storage/emulated/0/Documents
        // becomes Documents, giving primary:Documents, and any deeper folders have their slashes
        // written as %2F.
        val parseUriStr = rootDir.replace("/storage/emulated/0/","").replace("/","%2F")
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:$parseUriStr")
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
            AppLogger.logDebug("ExportDataUtils", "openWithMediaStore success")
            return true
        } catch (e: Throwable) {
            AppLogger.logError("ExportDataUtils", "openWithMediaStore error: " + e.message)
        }
        return false
    }
}
