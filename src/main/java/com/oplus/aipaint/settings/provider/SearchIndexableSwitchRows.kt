package com.oplus.aipaint.settings.provider

import android.database.MatrixCursor

/**
 * Adds one single-column row, for example key "x" gives "x;enable".
 */
internal fun MatrixCursor.addSwitchRow(
    key: String,
    isShow: Boolean
) {
    if (isShow) {
        addRow(arrayOf("$key;enable"))
    } else {
        addRow(arrayOf("$key;disable"))
    }
}

/**
 * Rows of the non-indexable-keys cursor (one column, the key).
 */
internal object SearchIndexableSwitchRows {
    /**
     * Lists the key as not indexable while its entry is not active, e.g. key "x" with active false
     * gives the row "x" and with active true no row.
     */
    fun addKeyIfInactive(cursor: MatrixCursor, inactiveKey: String, active: Boolean) {
        if (!active) {
            cursor.addRow(arrayOf(inactiveKey))
        }
    }
}
