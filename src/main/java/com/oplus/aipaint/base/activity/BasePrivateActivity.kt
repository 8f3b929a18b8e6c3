package com.oplus.aipaint.base.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.prefs.AppSettings
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.common.utils.LogUtils2

/**
 * Base for the screens that show the user's private data or the privacy statements. Beside
 * BaseActivity it can close itself when the privacy gate opens (local CLOSE_SETTINGS_ACTION), can be
 * tracked as a panel without the PanelActivityControl marker, and tells its view model through
 * singleEvent when the privacy consent changed while the screen was in the background.
 */
abstract class BasePrivateActivity<T : BaseViewModel> : BaseActivity<T>() {

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == ACTION_CLOSE_SETTINGS) {
                finishIfAlive()
            }
        }
    }

    private var closeReceiverRegistered = false

    /**
     * Consent state seen when the screen was last paused; null before the first pause.
     */
    private var pausedPrivacyState: Pair<Boolean, Boolean>? = null

    /**
     * true: the screen finishes when PrivacyPolicyActivity opens.
     */
    open fun shouldRegisterCloseReceiver(): Boolean = false

    /**
     * true: PanelActivityManager tracks the screen like one marked with PanelActivityControl.
     */
    open fun needPanelActivityControl(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (needPanelActivityControl()) {
            PanelActivityManager.instance.addPanel(this)
        }
        if (shouldRegisterCloseReceiver()) {
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(closeReceiver, IntentFilter(ACTION_CLOSE_SETTINGS))
            closeReceiverRegistered = true
        }
    }

    override fun onPause() {
        super.onPause()
        pausedPrivacyState = privacyState()
    }

    override fun onResume() {
        super.onResume()
        val pausedState = pausedPrivacyState ?: return
        if (pausedState != privacyState()) {
            LogUtils2.logInfo("BasePrivateActivity", "privacy state changed: ${privacyState()}")
            viewModel.singleEvent.value = true
        }
    }

    override fun onDestroy() {
        if (closeReceiverRegistered) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(closeReceiver)
            closeReceiverRegistered = false
        }
        super.onDestroy()
    }

    fun finishIfAlive() {
        if (!isFinishing && !isDestroyed) {
            finish()
        }
    }

    private fun privacyState(): Pair<Boolean, Boolean> =
        AppSettings.allowNetworkStatus to AppSettings.shouldShowPrivacyPolicyAlert()

    companion object {
        private const val ACTION_CLOSE_SETTINGS = "com.oplus.aipaint.CLOSE_SETTINGS_ACTION"
    }
}
