/*
 * Exposes one query through ContentProvider.call: the method name query_ai_setting_switch_status
 * returns a Bundle whose boolean "result" is SettingEntranceConfig.isShowSettingEntrance(). The
 * query, insert, delete, update and getType operations are stubs that return null or 0, so a
 * caller can only get the answer through call, not through a cursor.
 */
package com.oplus.aipaint.settings.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.aipaint.common.utils.LogUtils2

class AiSettingViewVisibilityProvider : ContentProvider() {
    companion object {
        private const val TAG = "AiSettingViewVisibilityProvider"
        private const val METHOD_QUERY_AI_SETTING_SWITCH_STATUS = "query_ai_setting_switch_status"
    }

    override fun onCreate() = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils2.logInfo(TAG, "call $method")

        val bundle = Bundle().apply {
            putBoolean("result", false)
        }
        // Any other method name still gets a non-null Bundle, with result left false.
        if (method == METHOD_QUERY_AI_SETTING_SWITCH_STATUS) {
            bundle.putBoolean("result", SettingEntranceConfig.isShowSettingEntrance())
        }
        return bundle
    }
}
