// Stand-in for the remote-config (Tangram) SDK's log level; only the level the app sets.
package com.heytap.common

enum class LogLevel {
    LEVEL_DEBUG
}
