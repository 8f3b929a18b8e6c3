package com.oplus.aiunit.core.data

/**
 * How the AI unit delivers a scene's plugin ("ai::key::scene_download_type").
 */
enum class DownloadType(val value: Int) {
    DOWNLOAD_NONE(0);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): DownloadType = entries.find { it.value == value } ?: DOWNLOAD_NONE
    }
}
