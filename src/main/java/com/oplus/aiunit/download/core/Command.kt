/*
 * Enumerates the four commands a download request can run.
 */
package com.oplus.aiunit.download.core

enum class Command {
    DOWNLOAD,
    UPDATE,
    QUERY,
    CANCEL
}
