/*
 * Runs a consent flow for a panel caller and reports the outcome through a binder callback.
 * onCreate broadcasts CLOSE_SETTINGS_ACTION, then shows the privacy policy dialog if it is still
 * due, else the guide for whichFunc if that is not hidden, else goes straight to the login check.
 * Each of these paths ends in finishWithResult, which finishes the activity and sends true or
 * false 350 ms later. A CLOSE_PRIVACY_ACTION local broadcast cancels the flow with false.
 */
package com.oplus.aipaint.statement

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.aipaint.base.activity.BasePrivateActivity
import com.oplus.aipaint.base.activity.PanelActivityControl
import com.oplus.aipaint.base.guide.GuideDialog
import com.oplus.aipaint.base.statement.PrivacyPolicyManager
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.TaskScheduler
import com.oplus.aipaint.open.IAiPaintPanelPrivacyCallback
import app.prefs.AppSettings

@PanelActivityControl
class PrivacyPolicyActivity : BasePrivateActivity<StatementApplication>() {

    /**
     * Set only when the privacy alert is due, so it stays null on the guide and login-only paths;
     * onDestroy dismisses its dialog if that is still showing.
     */
    private var policyManager: PrivacyPolicyManager? = null

    /**
     * Built from the "binder" extra; asInterface gives null when that extra is missing, and
     * results are then dropped without a call.
     */
    private var panelCallback: IAiPaintPanelPrivacyCallback? = null

    override fun isFinishAndRemoveTaskEnabled(): Boolean {
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val whichFunc = intent.getIntExtra("whichFunc", 0)
        // Recreates only while the policy alert is still due or the guide for whichFunc is not
        // hidden; recreate() runs onCreate again, which rebuilds whichever dialog applies.
        if (AppSettings.shouldShowPrivacyPolicyAlert() || !GuideDialog.isGuideHidden(whichFunc)) {
            recreate()
            LogUtils2.logInfo("PrivacyPolicyActivity", "onConfigurationChanged recreate")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 关闭设置页面
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("com.oplus.aipaint.CLOSE_SETTINGS_ACTION"))

        // 初始化panelCallback
        val whichFunc = intent.getIntExtra("whichFunc", 0)
        val extras = intent.extras
        val binder = extras?.getBinder("binder")
        panelCallback = IAiPaintPanelPrivacyCallback.Stub.asInterface(binder)

        // The policy comes first: agreeing goes on to the login check, and rejecting finishes with
        // false without showing the guide.
        if (AppSettings.shouldShowPrivacyPolicyAlert()) {
            policyManager = PrivacyPolicyManager(this, object : PrivacyPolicyManager.PrivacyPolicyCallback {
                override fun onReject() {
                    LogUtils2.logInfo("PrivacyPolicyActivity", "doAfterRejected: callback is not null ${panelCallback != null}")
                    finishWithResult(false)
                }

                override fun onAgree() {
                    checkLoginStatus()
                    LogUtils2.logInfo("PrivacyPolicyActivity", "doAfterGranted: callback is not null ${panelCallback != null}")
                }
            })
            policyManager?.showPrivacyPolicyDialog(viewModel.getPrivacyDialogParam())
        } else {
            if (!GuideDialog.isGuideHidden(whichFunc)) {
                // The guide is marked dismissed before it is shown, and it is marked shown only
                // from GuideContinueCallback once the user continues.
                GuideDialog.setGuideDismissed(whichFunc)
                GuideDialog.showGuide(this, whichFunc, GuideContinueCallback(whichFunc, this))
            } else {
                checkLoginStatus()
            }
        }

        try {
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(closeFinishReceiver, IntentFilter("com.oplus.aipaint.CLOSE_PRIVACY_ACTION"))
        } catch (throwable: Throwable) {
            LogUtils2.logErrorLazy("PrivacyPolicyActivity") {
                "registerReceiver failed, $throwable"
            }
        }
    }

    /**
     * A nested, non-inner class that holds the activity explicitly; on dismiss it records the
     * guide as shown and resumes the login check.
     */
    private class GuideContinueCallback(private val whichFunc: Int, private val activity: PrivacyPolicyActivity) : GuideDialog.GuideDismissCallback {
        override fun onDismiss() {
            LogUtils2.logDebug("PrivacyPolicyActivity", "onClickContinue")
            GuideDialog.setGuideShown(whichFunc)
            activity.checkLoginStatus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        policyManager?.takeIf { it.isDialogShowing() }?.dismissDialog()
        try {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(closeFinishReceiver)
        } catch (throwable: Throwable) {
            LogUtils2.logErrorLazy("PrivacyPolicyActivity") {
                "unregisterReceiver failed, $throwable"
            }
        }
    }

    override fun getViewModelClass(): Class<StatementApplication> {
        return StatementApplication::class.java
    }

    override fun getLayoutResId(): Int {
        return 0
    }

    companion object

    /**
     * It sits after onCreate in the file, but as a property initializer it is created during
     * construction, before onCreate registers it.
     */
    private val closeFinishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtils2.logInfo("PrivacyPolicyActivity", "onReceive: action=${intent?.action}")
            if (intent?.action == "com.oplus.aipaint.CLOSE_PRIVACY_ACTION") {
                finishWithResult(false)
            }
        }
    }

    /**
     * The checkLogin result is handled on the UI thread; a logged-in user finishes with true,
     * otherwise showLogin's first callback gives true and its other two give false.
     */
    private fun checkLoginStatus() {
        checkLogin { isLogin ->
            runOnUiThread {
                if (isLogin) {
                    finishWithResult(true)
                } else {
                    showLogin(
                        { finishWithResult(true) },
                        { finishWithResult(false) },
                        { finishWithResult(false) },
                    )
                }
            }
        }
    }

    /**
     * finish() runs first, and the result is posted to the main thread afterwards; bundle defaults
     * to Bundle.EMPTY, and no caller here passes another. A throw from the remote call, such as
     * one from a dead binder, is only logged.
     */
    private fun finishWithResult(isAgree: Boolean, bundle: Bundle = Bundle.EMPTY) {
        finish()
        // 延迟 350 ms 后回调授权结果
        TaskScheduler.postToMain(350) {
            try {
                panelCallback?.onGrantedState(isAgree, bundle)
            } catch (throwable: Throwable) {
                LogUtils2.logError("PrivacyPolicyActivity", "callbackPrivacyState: error " + throwable.message)
            }
        }
    }
}
