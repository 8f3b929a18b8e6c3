// Stand-in for the remote-config SDK's constants; only the URL pattern the area host checks.
package com.heytap.nearx.tangramconfig.stat

object Const {
    @JvmField
    val URL_REGEX = Regex("^https?://[^\\s/]+.*$")
}
