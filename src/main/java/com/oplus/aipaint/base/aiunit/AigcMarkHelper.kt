/*
 * Adds AIGC marks to a generated file through the aiunit mark clients. markAigc checks the URIs,
 * grants the aiunit package read and write access to both, picks a timeout from the file
 * extension, and sends images to MediaMarkClient and everything else to TextMarkClient. Both
 * routes request explicit and metadata marks with the producer role and the same scene id. Every
 * callback revokes the URI grants and reports one Boolean to the caller. A shared session counter
 * lets a callback drop a result that belongs to an earlier request.
 */
package com.oplus.aipaint.base.aiunit

import android.content.Context
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
import android.net.Uri
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.logDebug
import com.oplus.aipaint.common.utils.logError
import com.oplus.aipaint.common.utils.logWarn
import com.oplus.aiunit.open.aigcmark.media.MediaMarkCallback
import com.oplus.aiunit.open.aigcmark.media.MediaMarkClient
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkAIGCRole
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkFailResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkManufacturer
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkSuccResult
import com.oplus.aiunit.open.aigcmark.media.params.MediaMarkType
import com.oplus.aiunit.open.aigcmark.media.params.MediaType
import com.oplus.aiunit.open.aigcmark.text.TextMarkCallback
import com.oplus.aiunit.open.aigcmark.text.TextMarkClient
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkAIGCInfo
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkAIGCRole
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkFailResult
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkManufacturer
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkSuccResult
import com.oplus.aiunit.open.aigcmark.text.params.TextMarkType

class AigcMarkHelper {

    /**
     * Incremented once for each accepted markAigc call and sent as that request's session id.
     * Callbacks compare against the value at callback time, so if a second call starts before the
     * first result arrives, the first result is dropped and its callback is never invoked.
     */
    private var sessionId = 0

    /**
     * Maps a lowercased extension to the value markAigc passes as the mark timeout. For
     * "Deck.PPTX", markAigc supplies "pptx", which gives 20 * 1000 = 20000, and "map.xmind" gives
     * 25000. Images, pdf/doc/docx, an empty extension and anything unlisted all give 10000.
     */
    private fun getSizeLimit(fileExtension: String): Long {
        return when {
            fileExtension in imageExtensions -> 10 * 1000
            fileExtension in listOf(
                "pdf",
                "docx",
                "doc"
            ) -> 10 * 1000
            fileExtension in listOf("pptx", "ppt") -> 20 * 1000
            fileExtension == "xmind" -> 25 * 1000
            else -> 10 * 1000
        }
    }


    companion object {
        private const val TAG = "AIGCUtils"
        /**
         * Holds only lowercase entries, which matches because markAigc lowercases the extension
         * before the lookup.
         */
        private val imageExtensions =
            setOf("jpg", "jpeg", "png", "webp", "gif", "tiff", "tif", "heif", "heic")
    }

    /**
     * Checks OPPO before OnePlus, so OPPO wins if both report true, and any other device is tagged
     * REALME. getTextManufacturer uses the same order for the text client.
     */
    private fun getMediaManufacturer(): MediaMarkManufacturer {
        return when {
            DeviceUtils.isOppo() -> MediaMarkManufacturer.OPPO
            DeviceUtils.isOnePlus() -> MediaMarkManufacturer.ONEPLUS
            else -> MediaMarkManufacturer.REALME
        }
    }

    /**
     * Catches any Throwable from the revoke and only logs it, so a revoke failure cannot stop the
     * callback from reporting its result.
     */
    private fun revokeUriPermissionSafely(context: Context, uri: Uri) {
        try {
            context.revokeUriPermission(uri, FLAG_GRANT_READ_URI_PERMISSION or FLAG_GRANT_WRITE_URI_PERMISSION)
        } catch (t: Throwable) {
            logError(TAG, "revokeUriPermission onFailure: $t")
        }
    }

    private fun getTextManufacturer(): TextMarkManufacturer {
        return when {
            DeviceUtils.isOppo() -> TextMarkManufacturer.OPPO
            DeviceUtils.isOnePlus() -> TextMarkManufacturer.ONEPLUS
            else -> TextMarkManufacturer.REALME
        }
    }

    /**
     * The callback gets true only after the mark client reports success for the current session.
     * It gets false for a null URI or a current-session failure, and nothing at all when a newer
     * call has replaced the session.
     */
    fun markAigc(
        context: Context,
        isImage: Boolean,
        fileName: String,
        inputUri: Uri?,
        outputUri: Uri?,
        callback: (result: Boolean) -> Unit
    ) {
        // Rejected before the counter moves and before any grant, so no permission is left to
        // revoke.
        if (inputUri == null || outputUri == null) {
            callback.invoke(false)
            return
        }
        sessionId++
        val packageName = "com.oplus.aiunit"
        val flag: Int = FLAG_GRANT_READ_URI_PERMISSION or FLAG_GRANT_WRITE_URI_PERMISSION
        // Both grants are needed because the aiunit service reads inputUri and writes outputUri,
        // and each result callback revokes them again.
        context.grantUriPermission(packageName, inputUri, flag)
        context.grantUriPermission(packageName, outputUri, flag)
        // Takes the text after the last dot, or an empty string when there is no dot: "Chart.PNG"
        // yields "png" and "notes" yields "".
        val fileExtension = fileName.substringAfterLast('.', "").lowercase()
        val timeOut = getSizeLimit(fileExtension)
        // Only isImage picks the client, and the extension affects only the timeout. Both routes
        // receive the application context, which their callbacks also use for revoking.
        if (isImage) {
            markMediaAigc(context.applicationContext, inputUri, outputUri, timeOut, callback)
        } else {
            markTextAigc(context.applicationContext, inputUri, outputUri, timeOut, callback)
        }
    }

    private fun markMediaAigc(
        context: Context,
        inputUri: Uri,
        outputUri: Uri,
        timeOut: Long,
        callback: (result: Boolean) -> Unit,
    ) {
        logDebug(TAG, "markMediaAIGCMark:$sessionId")
        // Requests explicit and metadata marks for an image written to outputUri, passing the
        // scene and session ids as strings.
        MediaMarkClient(context).markMediaAIGCMark(
            inputUri,
            MediaType.IMAGE,
            getMediaManufacturer(),
            MediaMarkAIGCInfo(MediaMarkAIGCRole.PRODUCER, "0062"),
            listOf(MediaMarkType.EXPLICIT, MediaMarkType.METADATA),
            outputMediaUri = outputUri,
            sceneId = "0062",
            sessionId = sessionId.toString(),
            timeout = timeOut,
            object : MediaMarkCallback {
                override fun onSuccess(result: MediaMarkSuccResult) {
                    // Grants are revoked before the session check, so even a stale result releases
                    // its URIs.
                    revokeUriPermissionSafely(context, inputUri)
                    revokeUriPermissionSafely(context, outputUri)
                    // sessionId is read now, not when the request was made. A mismatch means a
                    // newer markAigc call has started, and this result is dropped without calling
                    // back.
                    if (result.sessionId != sessionId.toString()) {
                        logWarn(TAG, "markMediaAIGCMark:onSuccess sessionId is not match")
                        return
                    }
                    // The per-type details are read only for the log, and success is reported
                    // whatever they contain.
                    val aigcFlag = result.markDetail[MediaMarkType.EXPLICIT]
                    val metadata = result.markDetail[MediaMarkType.METADATA]
                    logDebug(
                        TAG,
                        "markMediaAIGCMark:onSuccess ${result.markResult},$aigcFlag,$metadata"
                    )
                    callback.invoke(true)
                }

                override fun onFailure(errInfo: MediaMarkFailResult) {
                    revokeUriPermissionSafely(context, inputUri)
                    revokeUriPermissionSafely(context, outputUri)
                    // Same stale-session rule as onSuccess: an outdated failure is logged as a
                    // warning and never reported.
                    if (errInfo.sessionId != sessionId.toString()) {
                        logWarn(TAG, "markMediaAIGCMark:onFailure sessionId is not match")
                        return
                    }
                    logError(TAG, "onFailure: ${errInfo.errCode} - ${errInfo.errMsg}")
                    callback.invoke(false)
                }
            })
    }

    private fun markTextAigc(
        context: Context,
        inputUri: Uri,
        outputUri: Uri,
        timeOut: Long,
        callback: (result: Boolean) -> Unit,
    ) {
        logDebug(TAG, "markTextAIGCMarkL:$sessionId")
        // Mirrors markMediaAigc with the text client and text enum types, and passes the session
        // id by position rather than by name.
        TextMarkClient(context).markTextAIGCMark(
            inputUri,
            getTextManufacturer(),
            TextMarkAIGCInfo(TextMarkAIGCRole.PRODUCER, "0062"),
            listOf(TextMarkType.EXPLICIT, TextMarkType.METADATA),
            outputTextUri = outputUri,
            sceneId = "0062",
            sessionId.toString(),
            timeout = timeOut,
            object : TextMarkCallback {
                override fun onSuccess(result: TextMarkSuccResult) {
                    // Same order as the media callback: revoke first, then discard any result
                    // whose session is no longer current.
                    revokeUriPermissionSafely(context, inputUri)
                    revokeUriPermissionSafely(context, outputUri)
                    if (result.sessionId != sessionId.toString()) {
                        logWarn(TAG, "markTextAIGCMark: onSuccess sessionId is not match")
                        return
                    }
                    val aigcFlag = result.markDetail[TextMarkType.EXPLICIT]
                    val metadata = result.markDetail[TextMarkType.METADATA]
                    logDebug(TAG, "markTextAIGCMark:onSuccess ${result.markResult},$aigcFlag,$metadata")
                    callback.invoke(true)
                }

                override fun onFailure(errInfo: TextMarkFailResult) {
                    revokeUriPermissionSafely(context, inputUri)
                    revokeUriPermissionSafely(context, outputUri)
                    if (errInfo.sessionId != sessionId.toString()) {
                        logWarn(TAG, "markTextAIGCMark: onFailure sessionId is not match")
                        return
                    }
                    logError(TAG, "markTextAIGCMark :onFailure ${errInfo.errCode} - ${errInfo.errMsg}")
                    callback.invoke(false)
                }
            })
    }
}
