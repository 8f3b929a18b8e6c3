/*
 * Implements IStatementUI by opening WebViewActivity on a fixed path, one for the privacy policy
 * and one for the user agreement, and passes showPrivacy through unchanged.
 */
package com.oplus.aipaint.statement

import android.content.Context
import androidx.annotation.Keep
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.webview.WebViewActivity

@Keep
class IStatementUIInjectImpl : IStatementUI {
    companion object {
        private const val TAG = "IStatementUIInjectImpl"
    }

    /**
     * 打开隐私政策
     */
    override fun startPrivacyPolicyActivity(context: Context, showPrivacy: Boolean) {
        LogUtils2.logDebug(TAG, "startPrivacyPolicyActivity")
        WebViewActivity.start(context, "/aipaint-protocol/privacy", showPrivacy)
    }

    /**
     * 打开用户协议
     */
    override fun startUserAgreementActivity(context: Context, showPrivacy: Boolean) {
        LogUtils2.logDebug(TAG, "startUserAgreementActivity")
        WebViewActivity.start(context, "/aipaint-protocol/agreement", showPrivacy)
    }
}
