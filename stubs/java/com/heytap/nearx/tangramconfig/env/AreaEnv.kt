// Stand-in for the remote-config SDK's config server addresses. The SDK's own servers are not
// known here, so both are empty; the stand-in TangramConfigCtrl serves config from LocalConfigSource.
package com.heytap.nearx.tangramconfig.env

object AreaEnv {
    @JvmStatic
    fun configUrl(area: String): String = ""

    @JvmStatic
    fun cnUrl(): String = ""
}
