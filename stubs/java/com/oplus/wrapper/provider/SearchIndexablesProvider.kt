// Stand-in for the OS wrapper of the platform's settings-search provider base: a read-only
// ContentProvider that answers system Settings' three search queries (xml resources, raw rows,
// non-indexable keys) by path and leaves the rows to the subclass.
package com.oplus.wrapper.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri

/**
 * attachInfo registers the three search paths under the declared authority, and query passes each
 * matching request to the subclass. The platform base throws SecurityException unless the provider
 * is exported, grants URI permissions and is read-guarded by READ_SEARCH_INDEXABLES; this stub
 * checks none of these.
 */
abstract class SearchIndexablesProvider : ContentProvider() {

    private val matcher = UriMatcher(UriMatcher.NO_MATCH)

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        info?.authority?.let { authority ->
            matcher.addURI(authority, SearchIndexablesContract.INDEXABLES_XML_RES_PATH, MATCH_XML_RES)
            matcher.addURI(authority, SearchIndexablesContract.INDEXABLES_RAW_PATH, MATCH_RAW)
            matcher.addURI(authority, SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH, MATCH_NON_INDEXABLE_KEYS)
        }
        super.attachInfo(context, info)
    }

    abstract fun queryXmlResources(projection: Array<out String>?): Cursor?

    abstract fun queryRawData(projection: Array<out String>?): Cursor?

    abstract fun queryNonIndexableKeys(projection: Array<out String>?): Cursor?

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = when (matcher.match(uri)) {
        MATCH_XML_RES -> queryXmlResources(null)
        MATCH_RAW -> queryRawData(null)
        MATCH_NON_INDEXABLE_KEYS -> queryNonIndexableKeys(null)
        else -> throw UnsupportedOperationException("Unknown Uri $uri")
    }

    override fun getType(uri: Uri): String? = when (matcher.match(uri)) {
        MATCH_XML_RES, MATCH_RAW, MATCH_NON_INDEXABLE_KEYS -> "vnd.android.cursor.dir/indexables"
        else -> null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("Insert not supported")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("Delete not supported")

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw UnsupportedOperationException("Update not supported")

    private companion object {
        const val MATCH_XML_RES = 1
        const val MATCH_RAW = 2
        const val MATCH_NON_INDEXABLE_KEYS = 3
    }
}
