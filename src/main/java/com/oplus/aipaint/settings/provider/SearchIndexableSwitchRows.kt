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
