// Stand-in for the remote-config SDK's test-environment settings. This stand-in has no test
// config server and no test hardcode files.
package com.heytap.env

import java.io.InputStream

object TestEnv {
    @JvmStatic
    fun cloudConfigUrl(): String = ""

    @JvmStatic
    fun cloudConfigResource(name: String): InputStream? = null
}
