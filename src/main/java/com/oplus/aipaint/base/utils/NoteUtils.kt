/*
 * Inserts an image into the note app's open note through the note provider, after a chain of
 * checks. saveNoteAttachment2 first checks that the note package is installed. It then checks that
 * its NotesProvider declares insert API version 1 or higher, and that supportInsert allows the
 * scene. Only then does it grant read access on the image uri, insert ContentValues at the
 * insert-attachment uri and pass the outcome to the callback. getNotePackageName picks the package
 * that every uri, permission grant and window match here relies on.
 */
package com.oplus.aipaint.base.utils

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.OplusWindowManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.app.OplusWindowInfo

@Suppress("ForbiddenComment","MagicNumber")
object NoteUtils {
    private const val TAG = "NoteUtils"

    @JvmStatic
    fun getNotePackageName() =
        if (DeviceUtils.isOnePlus() && FlavorUtils.isFeatureDisabled()) {
            "com.oneplus.note"
        } else {
            "com.coloros.note"
        }

    @JvmStatic
    fun getInsertAttachmentUri() = "content://${getNotePackageName()}.notesprovider/insert_attachment_to_editing_note"

    /**
     * Matched by substring against window class names of the note package, so any class whose name
     * contains one of these, such as a fully qualified MainActivity, counts as a note window.
     */
    private val noteActivityNames = arrayOf(
        "NewPaintActivity",
        "NoteViewRichEditActivity",
        "QuickNoteViewRichEditActivity",
        "MainActivity",
        "HandPaintNoteActivity"
    )

    /**
     * Meta-data key read from the note provider; isSupportNoteInsertAttachment2 requires its value
     * to be at least 1.
     */
    private const val ACTION_INSERT_PATH_META_KEY = "com.oplus.note.db.insert_attachment_api_version"

    @JvmStatic
    fun saveNoteAttachment2(
        context: Context,
        uriPath: String,
        extraInfo: String,
        isFluidCardScene: Boolean,
        sceneName: String?,
        subSceneName: Int,
        result: (Boolean) -> Unit,
    ) {
        LogUtils2.logDebug(TAG, "saveNoteAttachment(): isFluidCardScene = $isFluidCardScene")
        // Each failed check reports false and returns before any permission is granted or provider
        // call is made.
        if (!isOppoNoteInstalled(context)) {
            result(false)
            return
        }
        if (!isSupportNoteInsertAttachment2()) {
            result(false)
            return
        }
        
        if (!supportInsert(sceneName, subSceneName)) {
            result(false)
            return
        }
        val uriStr = getInsertAttachmentUri()
        val uri = Uri.parse(uriStr)
        var success = false
        val value = ContentValues()
        value.put("fromPackage", context.packageName)
        // Read access on the image uri is granted before the insert so the note process can open
        // the data.
        grantNotePermission(uri = Uri.parse(uriPath))
        val picUri = uriPath
        value.put("data", picUri)
        value.put("dataType", "image/png")
        value.put("extraInfo", extraInfo)
        if (isFluidCardScene) {
            // subscene is 1 for the fluid card scene and 0 otherwise.
            value.put("subscene", 1)
        } else {
            value.put("subscene", 0)
        }
        try {
            // insert returns a Uri, and the outcome is read from its result query parameter. Only
            // the exact string success counts; a null return, any other value or a thrown error
            // leaves success false.
            val bundle = context.contentResolver?.insert(uri, value)
            val res = bundle?.getQueryParameter("result")
            if (res == "success") {
                success = true
                LogUtils2.logDebug(TAG, "saveNoteAttachment() success")
            } else {
                LogUtils2.logWarn(TAG, "saveNoteAttachment(), fail:$res")
            }
        } catch (e: Throwable){
            LogUtils2.logError(TAG, "saveNoteAttachment(), error :${e.message}")
        }
        // Runs after both success and failure, before the callback receives the result.
        revokeNoteUriPermission(uri)
        result(success)
    }

    @JvmStatic
    fun grantNotePermission(uri: Uri?, packName: String = getNotePackageName()) {
        uri?.let {
            AppContextHolder.getApplicationContext().grantUriPermission(
                packName, it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )
            LogUtils2.logDebug(TAG, "grantUriPermission")
        }
    }

    @JvmStatic
    fun revokeNoteUriPermission(uri: Uri?) {
        // A null uri is ignored, and revoke errors are logged rather than thrown.
        uri ?: return
        try {
            AppContextHolder.getApplicationContext().revokeUriPermission(
                getNotePackageName(), uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "revokeUriPermission:$e")
        }
    }

    @JvmStatic
    fun supportInsert(sceneName: String?, subSceneName: Int): Boolean {
        LogUtils2.logDebug(TAG, "supportInsert: sceneName = $sceneName")
        var haveNote = false
        var noteIsFloat = false
        var haveColorDirect = false
        when(sceneName){
            "note" -> return true
            "gallery" -> {
                // Gallery with any other subSceneName falls through to the window scan.
                if (subSceneName == 7) {
                    return true
                }
            }
        }
        val service = OplusWindowManager()
        val windows: List<OplusWindowInfo>? = service.allVisibleWindowInfo
        if (windows != null) {
            for (window in windows) {
                // Windows with no component name are skipped.
                val componentName = window.componentName ?: continue
                val pkg = componentName.packageName
                val className = componentName.className
                var isNote = false
                if (pkg == getNotePackageName()) {
                    for (n in noteActivityNames) {
                        if (className.contains(n)) {
                            isNote = true
                            break
                        }
                    }
                }
                // 100 is the floating window mode of the note app
                if (isNote && window.windowingMode == 100) {
                    noteIsFloat = true
                }
                if (pkg == "com.coloros.colordirectservice" && className.contains("CollectInfoActivity")) {
                    haveColorDirect = true
                }
                LogUtils2.logDebugLazy(TAG) {
                    "supportInsert: allVisibleWindowInfo pkg = ${LogUtils2.maskString(pkg)}, class: ${LogUtils2.maskString(className)}"
                }
                if (isNote) {
                    haveNote = true
                }
            }
        }
        LogUtils2.logDebugLazy(TAG) {
            "supportInsert: haveColorDirect = $haveColorDirect, noteIsFloat = $noteIsFloat, haveNote = $haveNote"
        }
        // directService needs both a visible CollectInfoActivity from colordirectservice and a
        // floating note window. Any other scene needs only a visible note window. A null window
        // list makes both checks false.
        if (sceneName == "directService") {
            return haveColorDirect && noteIsFloat
        }
        return haveNote
    }

    @JvmStatic
    fun isSupportNoteInsertAttachment2(): Boolean {
        return try {
            var support = false
            val pm = AppContextHolder.getApplicationContext().packageManager
            // A missing provider throws and null metaData fails on access; both are caught and
            // give false. A missing key reads as -1, so it also gives false, while a value of 2
            // gives true.
            pm.getProviderInfo(ComponentName(getNotePackageName(), "com.nearme.note.db.NotesProvider"), PackageManager.GET_META_DATA)
                .run {
                    metaData.getInt(ACTION_INSERT_PATH_META_KEY, -1).run {
                        support = this >= 1
                    }
                }

            LogUtils2.logInfo(TAG, "isSupportNoteInsertAttachment(),support $support")
            support
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "isSupportNoteInsertAttachment(),error ${e.message}")
            false
        }
    }

    @JvmStatic
    fun isOppoNoteInstalled(context: Context): Boolean {
        // A null package manager gives false, and getPackageInfo throws when the package is
        // absent, which is caught as false.
        val packageManager = context.packageManager ?: return false
        return try {
            val info = packageManager.getPackageInfo(getNotePackageName(), 0)
            info != null
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "isOppoNoteInstalled, error ${e.message}")
            false
        }
    }
}
