// Stand-in for the remote-config SDK's built-in regions. The SDK's own CDN hosts are not known
// here, so every region has no default host.
package com.heytap.nearx.tangramconfig.api

enum class AreaCode {
    CN, SEA;

    fun host(): String = ""
}
