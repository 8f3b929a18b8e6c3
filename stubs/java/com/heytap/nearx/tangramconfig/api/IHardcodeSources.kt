// Stand-in for the remote-config SDK's source of built-in (hardcode) config bytes.
package com.heytap.nearx.tangramconfig.api

interface IHardcodeSources {
    fun sourceBytes(): ByteArray
}
