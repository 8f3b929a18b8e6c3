/*
 * Mutable download record of name, state and sizes; toString prints only name and state.
 */
package com.oplus.aiunit.download.core

class DownloadInfo {

    var name: String = ""
    var state: Int = -1
    var fullSize: Long = 0
    var offsetSize: Long = 0

    override fun toString(): String {
        return "DownloadInfo($name, $state)"
    }
}
