// Stand-in for the remote-config (Tangram) SDK's server environment; only the value the app uses.
package com.heytap.nearx.tangramconfig

enum class Env {
    RELEASE
}
