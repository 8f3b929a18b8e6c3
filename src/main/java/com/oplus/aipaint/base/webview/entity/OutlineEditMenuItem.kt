/*
 * Names one outline menu entry by a string key; the companion object lists keys for moving,
 * deleting and adding nodes and child nodes.
 */
package com.oplus.aipaint.base.webview.entity

import androidx.annotation.Keep

@Keep
data class OutlineEditMenuItem(
    val key: String
) {
    companion object {
        const val KEY_UP = "up"
        const val KEY_DOWN = "down"
        const val KEY_DELETE_NODE = "deleteNode"
        const val KEY_NEW_NODE = "newNode"
        const val KEY_NEW_CHILD_NODE = "newChildNode"
    }
}
