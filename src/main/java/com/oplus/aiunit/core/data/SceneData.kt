/*
 * Holds one scene's name, support value, download type and download size, all filled by
 * parseBundle from fixed Bundle keys. parseBundle overwrites every field and returns the same
 * instance, so it can be chained after construction.
 */
package com.oplus.aiunit.core.data

import android.os.Bundle

class SceneData {
    var sceneName: String = ""
    var sceneSupport = 0
        private set
    var downloadType = DownloadType.DOWNLOAD_NONE
        private set
    private var downloadSize: Long = 0

    fun parseBundle(bundle: Bundle): SceneData {
        sceneName = bundle.getString("package::scene_name", "")
        sceneSupport = bundle.getInt("ai::key::scene_support",0)
        // A missing key reads as 0, so an absent type is passed to DownloadType.fromValue as 0.
        downloadType = DownloadType.fromValue(bundle.getInt("ai::key::scene_download_type",0))
        downloadSize = bundle.getLong("ai::key::scene_download_size",0L)
        return this
    }

    override fun toString(): String {
        return "SceneData($sceneName, $sceneSupport, $downloadType, $downloadSize)"
    }

}
