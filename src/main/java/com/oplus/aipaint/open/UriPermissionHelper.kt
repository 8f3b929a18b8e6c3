/*
 * Grants or withdraws temporary read access on a list of content URIs for another package through
 * Context. Success is reported as a Boolean.
 */
package com.oplus.aipaint.open

import android.content.Context
import android.content.Intent
import android.net.Uri

object UriPermissionHelper {

    @JvmStatic
    fun grantUriPermission(context: Context, uriList: List<Uri>, grantedPackage: String?): Boolean {
        AiPaintLog.logDebug(TAG, "grantUriPermission: uriList = $uriList")
        try {
            // Stops at the first URI that throws. URIs before it stay granted and the method
            // returns false, so callers cannot tell which grants succeeded.
            uriList.forEach { uri ->
                context.grantUriPermission(
                    grantedPackage,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        } catch (e: Throwable) {
            AiPaintLog.logError(TAG, "grantUriPermission error: $e")
            return false
        }
        return true
    }

    @JvmStatic
    fun revokeUriPermission(context: Context, uriList: List<Uri>, grantedPackage: String?): Boolean {
        AiPaintLog.logDebug(TAG, "revokeUriPermission: uriList = $uriList")
        try {
            // Revokes with the same read flag the grant used. An empty list returns true without
            // any call.
            uriList.forEach { uri ->
                context.revokeUriPermission(
                    grantedPackage,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        } catch (e: Throwable) {
            AiPaintLog.logError(TAG, "revokeUriPermission error: $e")
            return false
        }
        return true
    }
    private const val TAG = "AiPaintPanelSdk"
}
