/*
 * Holds the state of one export operation. The scene string picks which helper returns true:
 * "copy", "insert", "save" or "share"; a null or any other scene matches none of them.
 */
package app.export

import android.net.Uri

import java.io.File

data class ExportStatus(
    val scene: String?,
    var status: Int = 0,
    var tempFile: File? = null,
    var result: Uri? = null,
    val filetype: String? = null,
    var isSuccess: Boolean? = null
) {
    fun isCopy(): Boolean {
        return "copy" == scene
    }

    fun isInsert(): Boolean {
        return "insert" == scene
    }

    fun isSave(): Boolean {
        return "save" == scene
    }

    fun isShare(): Boolean {
        return "share" == scene
    }
}
