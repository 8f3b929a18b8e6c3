/*
 * Tracks one export's status code, scene, temp file and result URI; the scene flags compare
 * against fixed strings, so a null scene makes each false.
 */
package app.bridge

import android.net.Uri
import java.io.File

data class ExportStatus(var status: Int, val scene: String?,
                        var tempFile: File? = null,
                        var result: Uri? = null,
                        val filetype: String? = null) {

    var isFinished = false

    val isPreview: Boolean
        get() = "preview" == scene

    val isCopy: Boolean
        get() = "copy" == scene

    val isShare: Boolean
        get() = "share" == scene

    val isInsert: Boolean
        get() = "insert" == scene

    /**
     * Only lowercase "jpg" or "png" match; "JPG" or null gives false.
     */
    val isImageFile: Boolean
        get() = "jpg" == filetype ||
                "png" == filetype
}
