/*
 * Shows a privacy settings screen with three entries: two open the privacy policy and user
 * agreement web pages, and one opens a dialog to withdraw consent. When the view is created, and
 * network use is allowed and connected, it asks the cloud API for the privacy policy of the device
 * region. If the returned version differs from the stored one, it stores the new version and shows
 * a statement dialog, and refusing that dialog resets consent. The highlight key read in
 * onCreatePreferences is handed to the adapter built in onCreateAdapter, and onResume asks that
 * adapter to highlight once the view model marks it pending. Confirming withdrawal stops running
 * work, resets consent, finishes the activity, broadcasts a close action and, when online, asks
 * the server to delete the protocol record.
 */
package com.oplus.aipaint.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import androidx.window.embedding.ActivityEmbeddingController
import app.prefs.AppSettings
import app.text.link.LinkTouchMovementMethod
import com.garberex.appcompat.dialog.b_2
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.activity.BasePreferenceFragment
import com.oplus.aipaint.base.fluid.FluidCardManager
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.network.api.CloudPaintApi
import com.oplus.aipaint.base.network.api.wrapApiRequest
import com.oplus.aipaint.base.statement.ClickableSpanHelper
import com.oplus.aipaint.base.statement.PrivacyPolicyManager
import com.oplus.aipaint.base.statement.PrivacyStatementDialog
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.NetworkUtil
import com.oplus.aipaint.common.utils.PrefUtil
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import com.oplus.aipaint.webview.WebViewActivity
import kotlinx.coroutines.launch

class PrivacyPolicySelectFragment : BasePreferenceFragment<PrivacyPolicyViewModel>() {

    companion object {
        private const val TAG = "PrivacyPolicySelectFragment"
    }

    /**
     * Assigned in onCreateAdapter; until then highlightIfNeeded has no adapter to call.
     */
    private var adapter: DensityUtils? = null
    /**
     * Must be set in onCreatePreferences before onCreateAdapter runs, because the adapter copies
     * the key when it is built.
     */
    private var highlightKey: String? = null
    /**
     * Keeps the last withdraw dialog so a new one can replace it and the confirm and cancel
     * handlers can dismiss it.
     */
    private var privacyDialog: AlertDialog? = null
    /**
     * Set in onCreateRecyclerView; the configuration handler does nothing while it is still null.
     */
    private var recyclerView: COUIPercentWidthRecyclerView? = null

    override fun getViewModelClass(): Class<PrivacyPolicyViewModel> =
        PrivacyPolicyViewModel::class.java

    override fun getTitle(): String =
        getString(R.string.settings_privacy_policy)

    @Suppress("DEPRECATION")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the parent-child flag on each configuration change so the list follows the
        // activity's current embedded state.
        if (activity != null && recyclerView != null) {
            recyclerView!!.setIsParentChildHierarchy(ActivityEmbeddingController
                .getInstance(requireContext()).isActivityEmbedded(requireActivity()))
        }
    }

    override fun onCreateAdapter(screen: PreferenceScreen): RecyclerView.Adapter<*> {
        LogUtils2.logDebug(TAG, "onCreateAdapter: highlightKey = $highlightKey")
        // `also` keeps a reference to the new adapter so highlightIfNeeded can reach it later.
        return DensityUtils(screen, highlightKey, false).also { adapter = it }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Fragment arguments win; the hosting activity's intent extras are read only when the
        // arguments are missing or lack the key.
        highlightKey = arguments?.readHighlightKey()
            ?: activity?.intent?.extras?.readHighlightKey()

        addPreferencesFromResource(com.oplus.aipaint.R.xml.preference_privacy_policy_select)
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
        recyclerView = inflater.inflate(
            R.layout.custom_coui_preferce_percent,
            parent,
            false
        ) as COUIPercentWidthRecyclerView
        recyclerView!!.setEnablePointerDownAction(false)
        recyclerView!!.setLayoutManager(onCreateLayoutManager())

        // Same embedding check as in onConfigurationChanged, so the first layout already matches
        // the embedded state.
        @Suppress("DEPRECATION")
        if (activity != null && recyclerView != null) {
            recyclerView!!.setIsParentChildHierarchy(ActivityEmbeddingController
                .getInstance(requireContext()).isActivityEmbedded(requireActivity()))
        }

        return recyclerView!!
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but the pending flag is cleared after the first attempt, so later
        // resumes do nothing until the view model sets it again.
        highlightIfNeeded()
    }
    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These keys must match the preference XML; a missing key gives null and the listener is
        // silently skipped.
        findPreference<COUIJumpPreference>("personal_info_protect")
            ?.setOnPreferenceClickListener { preference ->
                onPrivacyPolicyClicked(preference)
            }
        findPreference<COUIJumpPreference>("user_agreement")
            ?.setOnPreferenceClickListener { preference ->
                onUserAgreementClicked(
                    preference
                )
            }
        findPreference<COUIPreference>("withdraw_policy")
            ?.setOnPreferenceClickListener { preference ->
                onWithdrawPolicyClicked(preference)
            }

        //根据地区查询隐私政策，版本与本地存储的版本不一致时更新本地版本并展示弹窗
        if (AppSettings.allowNetworkStatus && NetworkUtil.isNetworkConnected()) {
            // Region and cached version are read before the launch; the cached version is both
            // sent with the request and compared with the reply.
            val pipelineRegion = DeviceUtils.getPipelineRegion()
            val cachePrivacyPolicyVersion =
                PrefUtil.instance.getValue("privacy_policy_version", "")
            if (activity != null) {
                CoroutineScopes.instance.defaultScope.launch {
                    // The first lambda performs the request, the second receives the returned
                    // data, and the third runs on failure and only logs.
                    wrapApiRequest({
                        CloudPaintApi.getApi().getPrivacyPolicy(
                            cachePrivacyPolicyVersion,
                            pipelineRegion
                        )
                    }, { data ->
                        val privacyPolicyInfo = data
                        val privacyPolicyVersion = privacyPolicyInfo.getVersion()
                        val showType = privacyPolicyInfo.getPopupType()
                        // Example: cached "3" and server "4" store "4" and may show a popup; if
                        // both are "4" nothing happens.
                        val showPolicyDialog = cachePrivacyPolicyVersion != privacyPolicyVersion
                        if (showPolicyDialog) {
                            // The version is saved before any dialog, so this version does not
                            // prompt again even when the dialog is dismissed or never shown.
                            PrefUtil.instance.setValue(
                                "privacy_policy_version",
                                privacyPolicyVersion
                            )
                            // With no popup type the new version is still stored, but no dialog
                            // appears.
                            showType?.let {
                                PrivacyStatementDialog.showStatementDialog(
                                    it,
                                    requireActivity(),
                                    object : PrivacyStatementDialog.StatementCallback {
                                        override fun onStatementResult(isAgree: Boolean) {
                                            // Only a refusal resets the policy state; agreeing
                                            // leaves it unchanged.
                                            if (!isAgree)
                                                PrivacyPolicyManager.resetPrivacyPolicy()
                                        }
                                    })
                            }
                        }
                    }, {
                        LogUtils2.logDebug(TAG, "getPrivacyPolicy fail")
                    })
                }
            }
        }
    }

    private fun onPrivacyPolicyClicked(preference: Preference): Boolean {
        LogUtils2.logDebug(TAG, "OnPreferenceClickListener: privacyPolicy")
        activity?.also {
            // Opens nothing when the fragment is detached, but the click still counts as handled.
            WebViewActivity.open(it, "/aipaint-protocol/privacy")
        }
        // Returning true marks the click as consumed.
        return true
    }

    private fun onUserAgreementClicked(preference: Preference): Boolean {
        LogUtils2.logDebug(TAG, "OnPreferenceClickListener: userAgreement")
        activity?.also {
            WebViewActivity.open(it, "/aipaint-protocol/agreement")
        }

        return true
    }

    private fun onWithdrawPolicyClicked(preference: Preference): Boolean {
        LogUtils2.logDebug(TAG, "OnPreferenceClickListener: withdrawPolicy")
        // The withdraw entry opens the dialog only; the actual teardown waits for the neutral
        // button.
        showWithdrawDialog()
        return true
    }

    private fun highlightIfNeeded() {
        if (getPageViewModel().isHighlightPending) {
            // The pending flag is cleared afterwards whether or not an adapter was present to
            // highlight.
            adapter?.highlight(view, listView)
            getPageViewModel().isHighlightPending = false
        }
    }

    /**
     * Arguments and intent extras share this helper, so both sources read the same key.
     */
    private fun Bundle.readHighlightKey(): String? = getString(":settings:fragment_args_key")

    private fun showWithdrawDialog() {
        // Dismisses an earlier withdraw dialog so two never stack.
        privacyDialog?.dismiss()
        // urls and clickListeners are parallel lists: the privacy policy text pairs with the first
        // listener and the agreement text with the second, so their order must stay the same.
        val urls: MutableList<String> = ArrayList()
        val clickListeners: MutableList<ClickableSpanHelper.SpanClickListener> = ArrayList()
        urls.add(getString(R.string.personal_privacy_policy))
        urls.add(getString(R.string.privacy_user_agreement))
        clickListeners.add(object : ClickableSpanHelper.SpanClickListener {
            override fun onClick() {
                activity?.also {
                    WebViewActivity.open(it, "/aipaint-protocol/privacy")
                }
                LogUtils2.logDebug(TAG, "onSpanClick: privacyPolicy")
            }
        })
        clickListeners.add(object : ClickableSpanHelper.SpanClickListener {
            override fun onClick() {
                activity?.also {
                    WebViewActivity.open(it, "/aipaint-protocol/agreement")
                }
                LogUtils2.logDebug(TAG, "onSpanClick: userAgreement")
            }
        })
        // With no context nothing is built, dialog stays null and privacyDialog is cleared.
        val dialog = context?.let {
            val builder = b_2(it)
            builder.setTitle(getString(R.string.withdraw_title))
            // The detail line is formatted with the same two strings that sit in urls, so the text
            // to link is present in the message.
            val sDialogMessage =
                getString(R.string.withdraw_text) + "\n" + getString(R.string.withdraw_text_1) + "\n" + getString(R.string.welcome_see_detail,
                    getString(R.string.personal_privacy_policy),
                    getString(R.string.privacy_user_agreement))
            val sb = StringBuilder()
            builder.setMessage(
                ClickableSpanHelper.applySpans(it, sDialogMessage + sb, urls, clickListeners))
            // The neutral button confirms withdrawal; the negative button only closes the dialog.
            builder.setNeutralButton(R.string.withdraw_button_exit) { dialog, which ->
                onWithdrawConfirmed(dialog, which)
            }
            builder.setNegativeButton(R.string.withdraw_button_no) { dialog, which ->
                onWithdrawCancelled(dialog, which)
            }
            builder.show()
        }
        privacyDialog = dialog
        // The message view exists only after show; a movement method is needed for the clickable
        // spans to react to touches.
        dialog?.findViewById<TextView?>(android.R.id.message)?.also {
            it.movementMethod = LinkTouchMovementMethod
        }
    }

    private fun onWithdrawConfirmed(dialog: DialogInterface, which: Int) {
        //停止风格化
        StylizationGenerateManager.release()
        ChartGenerateManager.awaitAndCleanupDownloadJobs()
        FluidCardManager.instance.endFluidCard()
        PanelActivityManager.instance.finishAllPanels()
        BusinessBinderManager.reset()
        PrivacyPolicyManager.resetPrivacyPolicy()
        //关闭隐私窗口
        privacyDialog?.dismiss()
        // RESULT_OK tells the caller that the user withdrew before this activity closes.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // this action hear it.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("com.oplus.aipaint.CLOSE_ENTER_ACTION"))
        //确认退回用户且有网时删除后台给的用户协议记录
        if (NetworkUtil.isNetworkConnected()) {
            // Only attempted when connected at confirm time; success and failure are logged, and
            // nothing retries a failed delete.
            CoroutineScopes.instance.defaultScope.launch {
                wrapApiRequest({
                    CloudPaintApi.getApi().deleteUserProtocol()
                }, { data ->
                    LogUtils2.logDebug(TAG, "delete user protocol success")
                }, {
                    LogUtils2.logDebug(TAG, "fail to delete user protocol")
                })
            }
        }
    }

    private fun onWithdrawCancelled(dialog: DialogInterface, which: Int) {
        // Cancelling only closes the dialog, leaving consent and running work untouched.
        privacyDialog?.dismiss()
    }
}
