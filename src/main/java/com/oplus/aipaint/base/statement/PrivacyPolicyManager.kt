/*
 * Shows a first-run statement dialog and turns the user's choice into stored settings and calls
 * back to the host. showPrivacyPolicyDialog builds a new dialog each time. It fills the dialog
 * with the welcome text and the clickable protocol line, then wires its listeners. Agreeing runs
 * acceptPrivacyPolicy before onAgree; the exit listener, cancel and back all end in onReject. The
 * two protocol links open their pages only after network use is allowed, and ask for it first
 * through requirePrivacyAgreement when needed. statementDialog and uxPlanEnabled are the state
 * that the show call and the listeners share.
 */
package com.oplus.aipaint.base.statement

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.prefs.AppSettings
import com.garberex.appcompat.statement.COUIUserStatementDialog
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.cloud.TangramConfigManger
import com.oplus.aipaint.base.datatrack.DataTrackReporter
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.base.utils.onBackInvokedAboveTiramisu
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.statement.StatementRouter

/**
 * 隐私政策对话框管理类
 * 负责管理隐私政策相关对话框的展示和交互
 */
class PrivacyPolicyManager(
    private val activity: Activity, private val privacyPolicyCallback: PrivacyPolicyCallback
) {
    /**
     * Holds the most recently created dialog, which each show call replaces; dismissDialog and
     * isDialogShowing act on it, doing nothing or returning false while it is null.
     */
    private var statementDialog: COUIUserStatementDialog? = null
    /**
     * Seeded from the live data at show time and updated by the checkbox listener, so the value
     * passed to acceptPrivacyPolicy is the last one that listener received.
     */
    private var uxPlanEnabled = true

    /**
     * Only onAgree must be implemented; onReject and onDialogShown default to doing nothing.
     */
    interface PrivacyPolicyCallback {
        fun onReject() {}
        fun onAgree()
        fun onDialogShown() {}
    }

    /**
     * 构建隐私政策和用户协议的点击文本
     */
    private fun buildProtocolText(): SpannableStringBuilder {
        // Both lists are filled in the same order, privacy policy first and user agreement second,
        // matching the order of the two arguments formatted into the welcome_see_detail string
        // below.
        val titles: MutableList<String> = ArrayList()
        titles.add(activity.getString(R.string.personal_privacy_policy))
        titles.add(activity.getString(R.string.privacy_user_agreement))
        val listeners: MutableList<ClickableSpanHelper.SpanClickListener> = ArrayList()
        listeners.add(object : ClickableSpanHelper.SpanClickListener {
            override fun onSpanClick() {
                LogUtils2.logDebug("PrivacyPolicyManager", "showPrivacyPolicyDialog click 1")
                requirePrivacyAgreement {
                    // sendBroadcastSync runs the registered receivers for the close action before
                    // it returns, so they have handled it before the new page is started.
                    LocalBroadcastManager.getInstance(AppContextHolder.getApplicationContext())
                        .sendBroadcastSync(Intent("com.oplus.aipaint.CLOSE_WEBVIEW_ACTION"))
                    // If ui is null the safe call is skipped and no page opens.
                    StatementRouter
                        .instance
                        .ui?.startPrivacyPolicyActivity(AppContextHolder.getApplicationContext(), false)
                }

            }
        })
        listeners.add(object : ClickableSpanHelper.SpanClickListener {
            override fun onSpanClick() {
                LogUtils2.logDebug("PrivacyPolicyManager", "showPrivacyPolicyDialog click 2")
                requirePrivacyAgreement {
                    LocalBroadcastManager.getInstance(AppContextHolder.getApplicationContext())
                        .sendBroadcastSync(Intent("com.oplus.aipaint.CLOSE_WEBVIEW_ACTION"))
                    StatementRouter
                        .instance
                        .ui?.startUserAgreementActivity(AppContextHolder.getApplicationContext(), false)
                }
            }
        })
        return ClickableSpanHelper.buildClickableText(
            activity, activity.getString(
                R.string.welcome_see_detail, activity.getString(R.string.personal_privacy_policy), activity.getString(R.string.privacy_user_agreement)
            ), titles, listeners
        )
    }

    /**
     * 构建欢迎语句内容
     */
    private fun buildWelcomeStatement(): String {
        val applicationName = activity.getString(R.string.app_name)
        // The feature flag picks between two welcome strings; only the enabled branch adds the
        // path string as a second format argument.
        if (FlavorUtils.isFeatureEnabled()) {
            return activity.getString(
                R.string.welcome_statement, applicationName, activity.getString(R.string.welcome_statement_path)
            )
        } else {
            return activity.getString(R.string.welcome_statement_export, applicationName)
        }
    }

    /**
     * 请求隐私协议同意
     * @param callback 用户同意后的回调函数
     */
    private fun requirePrivacyAgreement(callback: () -> Unit) {
        // When network use is already allowed the action runs at once. Otherwise a second dialog
        // asks, and only an agreeing answer stores allowNetworkStatus as true and then runs the
        // action. A refusal leaves the setting unchanged and drops the action.
        if (AppSettings.allowNetworkStatus) {
            callback()
        } else {
            PrivacyStatementDialog.showNetworkRequiredDialog(activity, object : PrivacyStatementDialog.StatementCallback {
                override fun onStatementResult(isAgree: Boolean) {
                    LogUtils2.logDebug("PrivacyPolicyManager", "showPrivacyPolicyDialog: onClickResult 2 isAgree = $isAgree")
                    if (isAgree) {
                        AppSettings.allowNetworkStatus = true
                        callback()
                    }
                }
            })
        }
    }

    /**
     * 关闭隐私政策对话框
     */
    fun dismissDialog() {
        statementDialog?.dismiss(false)
    }

    /**
     * 判断隐私政策对话框是否正在显示
     */
    fun isDialogShowing(): Boolean {
        // Comparing with true turns a null dialog into false.
        return statementDialog?.isShowing == true
    }

    /**
     * 显示隐私政策对话框
     */
    fun showPrivacyPolicyDialog(uxPlanSwitch: MutableLiveData<Boolean>) {
        LogUtils2.logDebug("PrivacyPolicyManager", "showPrivacyPolicyDialog: uxPlanSwitch = ${uxPlanSwitch.value}")
        // A null live-data value counts as false.
        uxPlanEnabled = uxPlanSwitch.value == true
        // An earlier dialog is dismissed before the field is overwritten, so a repeated call
        // leaves no dialog on screen that the field no longer references.
        statementDialog?.dismiss(false)
        val dialog = COUIUserStatementDialog(activity)
        statementDialog = dialog
        dialog.z0(uxPlanEnabled)
        dialog.E0(FlavorUtils.isFeatureEnabled())
        dialog.B0(
            ContextCompat.getDrawable(
                activity, R.drawable.ic_launcher
            )
        )
        dialog.G0(R.string.welcome_use)
        dialog.x0(activity.getString(R.string.app_name))
        dialog.w0(activity.getString(R.string.sys_ai_setting_enter_content))
        dialog.F0(buildWelcomeStatement())
        dialog.D0(buildProtocolText())
        dialog.y0(activity.getString(R.string.welcome_agree_and_use))
        dialog.A0(activity.getString(R.string.welcome_exit))
        // The first override dismisses and reports rejection. The second stores the new boolean
        // and posts it back to uxPlanSwitch. The third saves acceptance with the current
        // uxPlanEnabled, then dismisses and reports agreement.
        dialog.C0(object : COUIUserStatementDialog.f_2 {
            override fun a() {
                LogUtils2.logDebug("PrivacyPolicyManager", "onExitButtonClick:")
                statementDialog?.dismiss(false)
                privacyPolicyCallback.onReject()
            }

            override fun b(checkable: Boolean) {
                LogUtils2.logDebug("PrivacyPolicyManager", "onCheckBoxStatusChange: checkable = $checkable")
                uxPlanEnabled = checkable
                // postValue hands the value to observers later on the main thread, while
                // uxPlanEnabled changes at once for the third override.
                uxPlanSwitch.postValue(uxPlanEnabled)
            }

            override fun c() {
                LogUtils2.logDebug("PrivacyPolicyManager", "onBottomButtonClick: $uxPlanEnabled")
                // Settings are written before onAgree, so the host already sees the stored consent
                // when it is notified.
                acceptPrivacyPolicy(uxPlanEnabled)
                statementDialog?.dismiss()
                privacyPolicyCallback.onAgree()
            }
        })
        // Cancelling reports rejection without an explicit dismiss, because a cancelled dialog is
        // dismissed by the framework.
        dialog.setOnCancelListener {
            LogUtils2.logDebug("PrivacyPolicyManager", "setOnCancelListener:")
            privacyPolicyCallback.onReject()
        }
        // The back handler takes the same path as the exit listener: dismiss, then report
        // rejection.
        dialog.onBackInvokedAboveTiramisu {
            LogUtils2.logDebug(
                "PrivacyPolicyManager", "showPrivacyPolicyDialog: backInvokedCallback"
            )
            statementDialog?.dismiss(false)
            privacyPolicyCallback.onReject()
        }
        // The dialog is shown only while the activity is neither finishing nor destroyed;
        // otherwise a warning is logged. runCatching logs any exception that show still throws.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            runCatching {
                statementDialog?.show()
            }.onFailure { e ->
                LogUtils2.logErrorWithThrowable(
                    "PrivacyPolicyManager", "showPrivacyPolicyDialog: error ", e
                )
            }
            privacyPolicyCallback.onDialogShown()
        } else {
            LogUtils2.logWarn("PrivacyPolicyManager", "showPrivacyPolicyDialog: activity is finish")
        }
    }

    /**
     * These functions need no instance, so code outside the dialog flow can call them.
     */
    companion object {
        /**
         * 接受隐私政策
         * @param userExperienceStatus 用户体验改进计划状态
         */
        fun acceptPrivacyPolicy(userExperienceStatus: Boolean) {
            // 重置隐私政策展示标志
            AppSettings.shouldShowPrivacyPolicyAlert = false
            // 打开相关功能开关
            AppSettings.functionOpenStatus = true
            AppSettings.isWatermarkOpen = true
            // 保存用户体验改进计划状态
            AppSettings.uxPlanSwitch = userExperienceStatus
            // 允许网络访问
            AppSettings.allowNetworkStatus = true
            // These calls run after allowNetworkStatus has been set to true: configs load, the
            // device id is requested, tracking is initialised and the user settings are reported
            // with the chosen experience value.
            TangramConfigManger.loadAllConfigs(true)
            DeviceUtils.requestDuId(AppContextHolder.getApplicationContext())
            DataTrackReporter.initialize(AppContextHolder.getApplicationContext())
            DataTrackReporter.reportUserSettings(true, true, userExperienceStatus)
        }

        /**
         * 重置隐私政策状态
         */
        fun resetPrivacyPolicy() {
            // Restores the state before consent: network off, the alert due again and the
            // experience plan off. functionOpenStatus and isWatermarkOpen keep their current
            // values.
            AppSettings.allowNetworkStatus = false
            AppSettings.shouldShowPrivacyPolicyAlert = true
            AppSettings.uxPlanSwitch = false
        }
    }
}
