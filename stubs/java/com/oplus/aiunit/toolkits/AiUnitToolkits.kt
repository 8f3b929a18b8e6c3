// Stand-in for the AI unit SDK's toolkit (com.oplus.aiunit.toolkits.AiUnitToolkits). The AI unit
// system app it talks to is not on this host, so its state lives here: the global AI privacy
// consent, each detector's state (906 = its privacy statement is still due) and each scene's
// support. Scene data goes through the same Bundle keys that SceneData parses. An AI data update
// stands for the AI unit's privacy prompt being accepted: it records the consent and switches on.
package com.oplus.aiunit.toolkits

import aicallback.ResultCallback
import aicallback.SwitchListener
import android.content.Context
import android.os.Bundle
import com.oplus.aiunit.core.data.SceneData

object AiUnitToolkits {

    @JvmStatic
    var privacyAgreed = true

    /** Detector name → state; absent means 0 (ready). */
    @JvmStatic
    val detectStates = HashMap<String, Int>()

    /** Scene name → support (1 supported); absent means supported. */
    @JvmStatic
    val sceneSupport = HashMap<String, Int>()

    /** How many configuration updates the AI unit was asked for. */
    @JvmStatic
    var configurationUpdates = 0
        private set

    class DetectInfo(val name: String, val state: Int)

    @JvmStatic
    fun isPrivacyAgreed(context: Context): Boolean = privacyAgreed

    @JvmStatic
    fun queryDetectInfo(context: Context, name: String): DetectInfo = DetectInfo(name, detectStates[name] ?: 0)

    @JvmStatic
    fun querySceneData(context: Context, name: String): SceneData? {
        val bundle = Bundle().apply {
            putString("package::scene_name", name)
            putInt("ai::key::scene_support", sceneSupport[name] ?: 1)
            putInt("ai::key::scene_download_type", 0)
        }
        return SceneData().parseBundle(bundle)
    }

    @JvmStatic
    fun requestConfigurationUpdate(context: Context, callback: ResultCallback) {
        configurationUpdates++
        callback.onResult(0)
    }

    @JvmStatic
    fun updateConfig(context: Context, force: Boolean, listener: SwitchListener) {
        configurationUpdates++
        listener.onSwitch(1)
    }

    @JvmStatic
    fun requestAiDataUpdate(context: Context, listener: SwitchListener, showUi: Boolean) {
        privacyAgreed = true
        detectStates.entries.removeAll { it.value == 906 }
        listener.onSwitch(1)
    }
}
