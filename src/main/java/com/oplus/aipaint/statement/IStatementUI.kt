/*
 * Contract for opening the privacy policy and user agreement screens, each taking a Context and a
 * showPrivacy flag.
 */
package com.oplus.aipaint.statement

import android.content.Context

interface IStatementUI {

    /**
     * 打开隐私政策
     */
    fun startPrivacyPolicyActivity(context: Context, showPrivacy: Boolean)

    /**
     * 打开用户协议
     */
    fun startUserAgreementActivity(context: Context, showPrivacy: Boolean)
}
