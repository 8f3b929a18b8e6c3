/*
 * Shows non-cancelable update notices for the user agreement, the privacy policy or both, with
 * body text whose policy names are clickable links that open the matching statement page. A
 * numeric popup type selects which dialog to show and whether it offers accept and exit buttons or
 * only an acknowledge button. Each choice is reported once through StatementCallback before the
 * dialog is dismissed. A link click first checks a stored network-permission flag and may show a
 * second dialog asking to allow network use; only after that does it check connectivity and open
 * the page or show a toast. Each dialog kind is tracked through its own WeakReference, so showing
 * a kind again dismisses the one already on screen.
 */
package com.oplus.aipaint.base.statement

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.prefs.AppSettings
import app.text.link.LinkTouchMovementMethod
import com.garberex.appcompat.dialog.b_2
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.NetworkUtil
import com.oplus.aipaint.statement.StatementRouter
import java.lang.ref.WeakReference

/**
 * A singleton object, so the four dialog references below are shared by every caller in the
 * process; being weak, they do not keep a dialog or its Activity alive, and a cleared reference
 * makes the later dismiss and findViewById calls do nothing.
 */
object PrivacyStatementDialog {


    /**
     * 声明弹窗的结果回调接口
     */
    interface StatementCallback {
        /**
         * Receives true from the accept, acknowledge and allow buttons, and false from the reject
         * and deny buttons, so a caller cannot tell an explicit accept from an acknowledge-only
         * dialog.
         */
        fun onStatementResult(isAgree: Boolean)
    }

    /**
     * 普通隐私弹窗实例
     */
    private var privacyUpdateDialog: WeakReference<AlertDialog>? = null

    /**
     * 普通用户协议弹窗实例
     */
    private var userAgreementUpdateDialog: WeakReference<AlertDialog>? = null

    /**
     * 更新版本时的"用户协议AND隐私"弹窗
     */
    private var userAndPrivacyUpdateDialog: WeakReference<AlertDialog>? = null

    /**
     * 端侧-->通知弹窗-->未授权网络权限
     */
    private var networkRequiredDialog: WeakReference<AlertDialog>? = null

    /**
     * The policy name is inserted into the notice template, and buildPrivacyPolicyLinks reads the
     * same string resource. This lets the link text be found inside the body; if the two strings
     * differed, that name would not become clickable.
     */
    fun getPrivacyPolicyUpdateContent(): String {
        return AppContextHolder.applicationContext.getString(R.string.privacy_policy_update_notice_content, ContextCompat.getString(AppContextHolder.applicationContext, R.string.personal_privacy_policy))
    }

    fun getUserAgreementUpdateContent(): String {
        return AppContextHolder.applicationContext.getString(R.string.user_agreement_update_notice_content, ContextCompat.getString(AppContextHolder.applicationContext, R.string.privacy_user_agreement))
    }

    /**
     * The template takes two arguments in a fixed order: the user agreement name first, then the
     * privacy policy name.
     */
    fun getUserAndPrivacyUpdateContent(): String {
        return AppContextHolder.applicationContext.getString(R.string.user_and_privacy_agreement_update_notice_content, ContextCompat.getString(AppContextHolder.applicationContext, R.string.privacy_user_agreement), ContextCompat.getString(AppContextHolder.applicationContext, R.string.personal_privacy_policy))
    }

    fun getPrivacyPolicyUpdateTitle(): String = ContextCompat.getString(AppContextHolder.applicationContext, R.string.privacy_policy_update_notice_title)

    fun getUserAgreementUpdateTitle(): String = ContextCompat.getString(AppContextHolder.applicationContext, R.string.user_agreement_update_notice_title)

    fun getUserAndPrivacyUpdateTitle(): String = ContextCompat.getString(AppContextHolder.applicationContext, R.string.user_and_privacy_agreement_update_notice_title)

    @JvmStatic
    fun showStatementDialog(popupType: Int, context: Context, callback: StatementCallback?) {
        // Odd types (1, 3, 5) pass showReject = true and give an accept button plus a
        // not-agree-exit button. Even types (2, 4, 6) give a single acknowledge button. Any other
        // value shows nothing and never calls the callback.
        when (popupType) {
            //升级前普通用户协议弹窗
            1 -> {
                showUserAgreementUpdateDialog(context, true, callback)
            }

            //已升级-普通用户协议弹窗
            2 -> {
                showUserAgreementUpdateDialog(context, false, callback)
            }

            //升级前普通隐私弹窗
            3 -> {
                showPrivacyPolicyUpdateDialog(context, true, callback)
            }

            //已升级-普通隐私弹窗
            4 -> {
                showPrivacyPolicyUpdateDialog(context, false, callback)
            }

            //升级前(用户协议AND隐私)弹窗
            5 -> {
                showUserAndPrivacyUpdateDialog(context, true, callback)
            }

            //已升级-(用户协议AND隐私)弹窗
            6 -> {
                showUserAndPrivacyUpdateDialog(context, false, callback)
            }

            else -> {}
        }
    }

    /**
     * 用户协议对话框：
     * 【升级协议】：控制是 '退出' 还是 '关闭' 按钮
     */
    @JvmStatic
    private fun showUserAgreementUpdateDialog(context: Context?, showReject: Boolean, callback: StatementCallback?) {
        // With a null context nothing is shown and the callback is never invoked.
        if (context == null) return

        //如果已经有"用户协议"隐私弹窗，先dismiss
        if (userAgreementUpdateDialog?.get()?.isShowing == true) {
            userAgreementUpdateDialog?.get()?.dismiss()
        }

        val builder = b_2(context).apply {
            // Marked not cancelable, so the dialog is meant to close through the button handlers,
            // each of which reports a result before dismissing.
            setCancelable(false)
        }

        //初始化变量
        val statementFullText = getUserAgreementUpdateContent()
        // The map keys are the routing keys that openStatementPage understands; the values are the
        // visible link texts to find in statementFullText.
        val spanTextMap = buildUserAgreementLinks(context)

        builder.apply {
            //隐私弹窗标题
            setTitle(getUserAgreementUpdateTitle())

            //隐私弹窗正文内容
            setMessage(buildStatementText(context, statementFullText, spanTextMap))

            // The negative exit button is added only in the showReject case. For example,
            // popupType 2 reaches the else branch, so the user can only acknowledge, and that
            // reports true.
            if (showReject) {
                //Accept按钮点击事件
                U(
                    R.string.privacy_statement_btn_accept_text,
                    { dialog, which -> onUserAgreementAcceptClicked(callback, dialog, which) },
                    true
                )
                //Exit按钮点击事件
                setNegativeButton(R.string.text_not_agree_exit) { dialog, which ->
                    onUserAgreementRejectClicked(callback, dialog, which)
                }
            } else {
                //Ok按钮点击事件
                U(
                    R.string.privacy_btn_iknow,
                    { dialog, which -> onUserAgreementKnowClicked(callback, dialog, which) },
                    false
                )
            }
        }

        //初始化挂载弹窗
        userAgreementUpdateDialog = WeakReference(builder.show())

        //设置Span字符串点击事件
        userAgreementUpdateDialog?.get()?.findViewById<TextView?>(android.R.id.message)?.apply {
            movementMethod = LinkTouchMovementMethod
        }
    }

    /**
     * "用户协议"弹窗，Accept按钮点击事件
     */
    private fun onUserAgreementAcceptClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        // The callback runs before dismiss, so a caller that opens another dialog from
        // onStatementResult does so while this one is still showing.
        callback?.onStatementResult(true)
        userAgreementUpdateDialog?.get()?.dismiss()
    }

    /**
     * "用户协议"弹窗，拒绝按钮点击事件
     */
    private fun onUserAgreementRejectClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        callback?.onStatementResult(false)
        userAgreementUpdateDialog?.get()?.dismiss()
    }

    /**
     * "用户协议"弹窗，仅ok按钮点击事件
     */
    private fun onUserAgreementKnowClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        // The acknowledge-only button reports true, the same value as accept.
        callback?.onStatementResult(true)
        userAgreementUpdateDialog?.get()?.dismiss()
    }


    /**
     * '用户协议&隐私'对话框：
     * 【升级协议】：控制是 '退出' 还是 '关闭' 按钮
     */
    @JvmStatic
    private fun showUserAndPrivacyUpdateDialog(context: Context?, showReject: Boolean, callback: StatementCallback?) {
        if (context == null) return

        //如果已经有隐私同意弹窗，先dismiss
        if (userAndPrivacyUpdateDialog?.get()?.isShowing == true) {
            // Same replace-before-show rule as the user agreement dialog, applied to the combined
            // dialog's own reference.
            userAndPrivacyUpdateDialog?.get()?.dismiss()
        }

        val builder = b_2(context).apply {
            setCancelable(false)
        }

        //初始化变量
        val statementFullText = getUserAndPrivacyUpdateContent()
        // This map has two entries, so the combined notice carries two separate links in one
        // message.
        val spanTextMap = buildUserAndPrivacyLinks(context)

        builder.apply {
            //隐私弹窗标题
            setTitle(getUserAndPrivacyUpdateTitle())

            //隐私弹窗正文内容
            setMessage(buildStatementText(context, statementFullText, spanTextMap))

            H(true)

            if (showReject) {
                //Accept按钮点击事件
                U(
                    R.string.privacy_statement_btn_accept_text,
                    { dialog, which -> onUserAndPrivacyAcceptClicked(callback, dialog, which) },
                    true
                )
                //Exit按钮点击事件
                setNegativeButton(R.string.text_not_agree_exit) { dialog, which ->
                    onUserAndPrivacyRejectClicked(callback, dialog, which)
                }
            } else {
                //Ok按钮点击事件
                U(
                    R.string.privacy_btn_iknow,
                    { dialog, which -> onUserAndPrivacyKnowClicked(callback, dialog, which) },
                    false
                )
            }
        }

        //初始化挂载弹窗
        userAndPrivacyUpdateDialog = WeakReference(builder.show())

        //设置Span字符串点击事件
        userAndPrivacyUpdateDialog?.get()?.findViewById<TextView?>(android.R.id.message)?.apply {
            movementMethod = LinkTouchMovementMethod
        }
    }

    /**
     * "用户协议AND隐私"弹窗，Accept按钮点击事件
     */
    private fun onUserAndPrivacyAcceptClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        callback?.onStatementResult(true)
        userAndPrivacyUpdateDialog?.get()?.dismiss()
    }

    /**
     * "用户协议AND隐私"弹窗，拒绝按钮点击事件
     */
    private fun onUserAndPrivacyRejectClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        callback?.onStatementResult(false)
        userAndPrivacyUpdateDialog?.get()?.dismiss()
    }

    /**
     * "用户协议AND隐私"弹窗，仅ok按钮点击事件
     */
    private fun onUserAndPrivacyKnowClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        callback?.onStatementResult(true)
        userAndPrivacyUpdateDialog?.get()?.dismiss()
    }


    /**
     * 隐私弹窗
     */
    @JvmStatic
    private fun showPrivacyPolicyUpdateDialog(context: Context?, showReject: Boolean, callback: StatementCallback?) {
        if (context == null) return

        //如果已经有隐私同意弹窗，先dismiss
        if (privacyUpdateDialog?.get()?.isShowing == true) {
            privacyUpdateDialog?.get()?.dismiss()
        }

        val builder = b_2(context).apply {
            setCancelable(false)
        }

        //初始化变量
        val statementFullText = getPrivacyPolicyUpdateContent()
        // Only the privacy policy key is present, so this dialog's body has one link.
        val spanTextMap = buildPrivacyPolicyLinks(context)

        builder.apply {
            //隐私弹窗标题
            setTitle(getPrivacyPolicyUpdateTitle())

            //隐私弹窗正文内容
            setMessage(buildStatementText(context, statementFullText, spanTextMap))

            H(true)

            if (showReject) {
                //Accept按钮点击事件
                U(
                    R.string.privacy_statement_btn_accept_text,
                    { dialog, which -> onPrivacyPolicyAcceptClicked(callback, dialog, which) },
                    true
                )
                //Exit按钮点击事件
                setNegativeButton(R.string.text_not_agree_exit) { dialog, which ->
                    onPrivacyPolicyRejectClicked(callback, dialog, which)
                }
            } else {
                //Ok按钮点击事件
                U(
                    R.string.privacy_btn_iknow,
                    { dialog, which -> onPrivacyPolicyKnowClicked(callback, dialog, which) },
                    false
                )
            }
        }

        //初始化挂载弹窗
        privacyUpdateDialog = WeakReference(builder.show())

        //设置Span字符串点击事件
        privacyUpdateDialog?.get()?.findViewById<TextView?>(android.R.id.message)?.apply {
            movementMethod = LinkTouchMovementMethod
        }
    }

    /**
     * 隐私弹窗，Accept按钮点击事件
     */
    private fun onPrivacyPolicyAcceptClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        callback?.onStatementResult(true)
        privacyUpdateDialog?.get()?.dismiss()
    }

    /**
     * 隐私弹窗，拒绝按钮点击事件
     */
    private fun onPrivacyPolicyRejectClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        callback?.onStatementResult(false)
        privacyUpdateDialog?.get()?.dismiss()
    }

    /**
     * 隐私弹窗ok点击事件
     *
     * 这是"已升级后-通用版隐私弹窗" 仅ok的隐私弹窗
     */
    private fun onPrivacyPolicyKnowClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        callback?.onStatementResult(true)
        privacyUpdateDialog?.get()?.dismiss()
    }


    @JvmStatic
    private fun buildPrivacyPolicyLinks(context: Context): HashMap<String, String> {
        return HashMap<String, String>().apply {
            // The key must match a branch in openStatementPage; the value is the localized policy
            // name that appears in the body text.
            put("personal_information_protection_policy", context.getString(R.string.personal_privacy_policy))
        }
    }

    @JvmStatic
    private fun buildUserAgreementLinks(context: Context): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("action_user_agreement", context.getString(R.string.privacy_user_agreement))
        }
    }

    @JvmStatic
    private fun buildUserAndPrivacyLinks(context: Context): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("action_user_agreement", context.getString(R.string.privacy_user_agreement))
            // Two keys in a HashMap. Their order in collectSpanTexts and buildSpanListeners is
            // whatever the map iterates, not the order of these put calls.
            put("personal_information_protection_policy", context.getString(R.string.personal_privacy_policy))
        }
    }


    /**
     * 构建Span字符串
     */
    @JvmStatic
    private fun buildStatementText(context: Context, statementFullText: String?, spanTextMap: HashMap<String, String>): CharSequence {
        // A null or empty notice yields an empty message, and no spans or listeners are built.
        if (statementFullText.isNullOrEmpty()) return ""

        //链接文案列表
        val statementLinksTextList = collectSpanTexts(spanTextMap)

        //文案链接监听,执行响应点击方法
        val spanClickListeners = buildSpanListeners(context, spanTextMap)

        // The texts and listeners are passed as parallel lists, so their sizes and order must stay
        // aligned.
        return ClickableSpanHelper.createClickableText(context, statementFullText, statementLinksTextList, spanClickListeners)
    }

    /**
     * 获取所有spanText列表
     */
    @JvmStatic
    private fun collectSpanTexts(spanTextMap: HashMap<String, String>): java.util.ArrayList<String> {
        // Only the values are kept here; the keys are captured separately by buildSpanListeners.
        val spanTexts = arrayListOf<String>()
        spanTextMap.entries.forEach { entry ->
            spanTexts.add(entry.value)
        }
        return spanTexts
    }

    /**
     * 构建每个隐私字符串的响应事件
     */
    @JvmStatic
    private fun buildSpanListeners(context: Context, spanTextMap: HashMap<String, String>): java.util.ArrayList<ClickableSpanHelper.SpanClickListener> {
        val result = arrayListOf<ClickableSpanHelper.SpanClickListener>()
        spanTextMap.entries.forEach { entry ->
            val key = entry.key
            result.add(object : ClickableSpanHelper.SpanClickListener {
                override fun onClick() {
                    LogUtils2.logInfo("PrivacyPolicyDialog", "getAgreementListener click key:${key}")

                    // Connectivity is read once, when the link is clicked. The network-permission
                    // dialog's result below reuses this value and does not check again.
                    val isNetworkConnected = NetworkUtil.isNetworkConnected()

                    //先判断是否允许连接网络
                    if (!isNetworkAllowed(context)) {
                        showNetworkRequiredDialog(context, object : StatementCallback {
                            override fun onStatementResult(isAgree: Boolean) {
                                if (isAgree) {
                                    if (!isNetworkConnected) {
                                        showNetworkError(context)
                                    } else {
                                        openStatementPage(context, key)
                                    }
                                }
                            }
                        })
                    } else {
                        //判断是否连接了网络
                        if (!isNetworkConnected) {
                            showNetworkError(context)
                        } else {
                            openStatementPage(context, key)
                        }
                    }
                }
            })
        }
        return result
    }

    /**
     * A key not matched below is ignored. If StatementRouter has no ui set, the safe call also
     * opens nothing, and no error is shown.
     */
    fun openStatementPage(context: Context, key: String) {
        when (key) {
            "action_user_agreement" -> {
                // The same false argument is passed for both pages.
                StatementRouter.instance.ui?.startUserAgreementActivity(context, false)
            }

            "personal_information_protection_policy" -> {
                StatementRouter.instance.ui?.startPrivacyPolicyActivity(context, false)
            }
        }
    }

    //-------------------AI-Paint具备网络权限的弹窗：开始---------------------------------------------------

    /**
     * 端侧-->通知弹窗-->未授权网络权限
     */
    fun showNetworkRequiredDialog(context: Context?, callback: StatementCallback?) {

        // A null context returns without invoking the callback, so the pending link click is
        // dropped.
        if (context == null) return

        // As with the notice dialogs, an already showing network dialog is dismissed without a
        // result before the new one replaces it.
        if (networkRequiredDialog?.get()?.isShowing == true) {
            networkRequiredDialog?.get()?.dismiss()
        }

        val builder = b_2(context).apply {
            setCancelable(false)
        }

        builder.apply {
            // The title template is filled with the application name.
            setTitle(context.resources.getString(R.string.ai_paint_need_network_title, context.resources.getString(R.string.app_name)))
            U(R.string.btn_allow, { dialog, which ->
                onNetworkAllowClicked(callback, dialog, which)
            }, true)

            // The exit button is routed to onNetworkDenyClicked, which reports false and leaves
            // the stored flag unchanged.
            setNegativeButton(R.string.privacy_statement_btn_exit_text) { dialogInterface, whichButton ->
                onNetworkDenyClicked(callback, dialogInterface, whichButton)
            }
        }

        // No message or links are set here, so the LinkTouchMovementMethod step used by the notice
        // dialogs is not needed.
        networkRequiredDialog = WeakReference(builder.show())
    }

    private fun onNetworkDenyClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        callback?.onStatementResult(false)
        networkRequiredDialog?.get()?.dismiss()
    }

    private fun onNetworkAllowClicked(callback: StatementCallback?, dialogInterface: DialogInterface, whichButton: Int) {
        //写入标志位保存状态
        AppSettings.allowNetworkStatus = true

        callback?.onStatementResult(true)

        networkRequiredDialog?.get()?.dismiss()
    }

    /**
     * 检查是否允许网络权限
     */
    private fun isNetworkAllowed(context: Context): Boolean = AppSettings.allowNetworkStatus

    /**
     * 展示网络错误提示
     */
    private fun showNetworkError(context: Context) {
        // The message comes from the passed context's resources, so it uses that context's locale
        // and configuration.
        val resource = context.resources
        ToastUtils.showToast(resource.getString(R.string.error_no_network))
    }

    //-------------------AI-Paint具备网络权限的弹窗：结束---------------------------------------------------
}
