/*
 * A content-less activity used as a trampoline. It reads the isStartPanel extra from its launch
 * intent and from each new intent, then asks the shared InnerServiceProxy to start or stop the
 * panel. It also listens for a local close broadcast and finishes its task when that arrives; the
 * receiver is registered in onCreate and unregistered in onDestroy. Window flags are chosen before
 * the layout is set: plain fullscreen for a phone in landscape, otherwise a transparent,
 * layout-fullscreen status bar whose icon color follows dark mode.
 */
package com.oplus.aipaint

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.ScreenUtils
import com.oplus.aipaint.common.utils.SystemBarUtils
import theme.DarkModeUtils

class AIPaintServiceActivity : AppCompatActivity() {

    /**
     * This receiver reacts only to CLOSE_ENTER_ACTION; finishAndRemoveTask also removes the task
     * from recents, not just this activity.
     */
    private val closeFinishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == CLOSE_ENTER_ACTION) {
                finishAndRemoveTask()
            }
        }
    }

    private fun dealWithIntent(intent: Intent) {
        val isStartPanel = intent.getBooleanExtra(IS_START_PANEL, false)
        LogUtils2.logInfoLazy(TAG) { "dealWithIntent isStartPanel = $isStartPanel" }
        val bundle = intent.extras
        // An intent with no extras does nothing; a missing isStartPanel extra means a stop
        // request.
        if (bundle != null) {
            val isStartPanel = intent.getBooleanExtra(IS_START_PANEL, false)
            if (isStartPanel) {
                InnerServiceProxy.getInstance().startPanelActivity(this, bundle)
            } else {
                InnerServiceProxy.getInstance().stopPanelActivity(this, bundle)
            }
        }
    }

    /**
     * 设置全屏显示
     */
    fun applyFullScreenFlags() {
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // The flags are read back after the assignment, so the light-status-bar bit is added to or
        // cleared from LAYOUT_FULLSCREEN instead of replacing it.
        val flags = window.decorView.systemUiVisibility
        val newFlags = if (DarkModeUtils.isDarkMode(this)) {
            // In dark mode the light-status-bar bit is cleared so the status bar icons draw light;
            // otherwise it is set so they draw dark.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = newFlags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A registration failure is only logged and the activity carries on, but it will then not
        // close on the broadcast. The log text says unregister.
        try {
            val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
            val intentFilter = IntentFilter().apply {
                addAction(CLOSE_ENTER_ACTION)
            }
            // LocalBroadcastManager delivers only broadcasts sent within this process, so only
            // code in this app can trigger the close.
            localBroadcastManager.registerReceiver(closeFinishReceiver, intentFilter)
        } catch (t: Throwable) {
            LogUtils2.logErrorLazy(TAG) { "unregisterReceiver failed, $t" }
        }
        if (ScreenUtils.isPhoneMode() && ScreenUtils.isLandscape()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            applyFullScreenFlags()
        }
        com.garberex.appcompat.theme.a_2.i().b(this)
        SystemBarUtils.setTransparentSystemBars(window)
        setContentView(R.layout.home_empty)
        // The launch intent is handled last, after the window and layout are in place.
        dealWithIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
            localBroadcastManager.unregisterReceiver(closeFinishReceiver)
        } catch (t: Throwable) {
            LogUtils2.logErrorLazy(TAG) { "unregisterReceiver failed, $t" }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent delivered to a running instance is handled the same way as the first one,
        // so a later stop request can reach it.
        if (intent != null) {
            dealWithIntent(intent)
        }
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils2.logInfoLazy(TAG) { "onRestart" }
    }

    companion object {
        private const val TAG = "AIPaintServiceActivity"
        private const val CLOSE_ENTER_ACTION = "com.oplus.aipaint.CLOSE_ENTER_ACTION"
        private const val IS_START_PANEL = "isStartPanel"
    }
}
