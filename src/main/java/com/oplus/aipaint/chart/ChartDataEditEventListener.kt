/*
 * Receives web page events and value replies for the chart data editor and turns them into actions
 * on the owning ChartDataEditFragmentNew and its viewModel. Revoke/restore, web-ready and
 * outline-menu events launch on the fragment's lifecycleScope with Dispatchers.Main, while the
 * other callbacks call the fragment on the calling thread. onValueCallBack switches on the
 * instruction string. A history reply cancels historyJob, then stores the history or pauses
 * generation, then requests page content. The page content reply is parsed in two steps and is
 * either applied at once or gated by network and login checks.
 */
package com.oplus.aipaint.chart

import androidx.lifecycle.lifecycleScope

import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.activity.BaseActivity
import com.oplus.aipaint.base.datatrack.ChartTrack
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.ChartClickPosition
import com.oplus.aipaint.base.webview.entity.InputValidateData
import com.oplus.aipaint.base.webview.entity.NativeInstruction
import com.oplus.aipaint.base.webview.entity.OutlineEditMenuInfo
import com.oplus.aipaint.base.webview.entity.RevokeRestoreStatus
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.chart.entity.H5LanguageSource
import com.oplus.aipaint.chart.entity.H5PageContent
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.common.utils.NetworkUtil
import com.oplus.aipaint.common.utils.jsonToBean

import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import webevent.EventChangeListener

/**
 * WEB与Native交互的事件实现类
 *
 * @param fragment ChartDataEditFragmentNew
 */
class ChartDataEditEventListener(val fragment: ChartDataEditFragmentNew) : EventChangeListener() {

    /**
     * Called on the first data change from the page; this listener only ever switches the save
     * button on, never off.
     */
    override fun onDataFirstChange() {
        LogUtils.logDebug(
            "ChartDataEditFragmentNew",
            "eventChangeListener onDataFirstChange"
        )
        fragment.setSaveBtnStateOf(true)
    }

    override fun onInputValidate(data: InputValidateData?) {
        LogUtils.logDebug(
            "ChartDataEditFragmentNew",
            "eventChangeListener onInputValidate data: $data"
        )

        // Null data is ignored, and so is any error value other than the two below, with no toast.
        if (data != null) {
            when (data.error) {
                "reach-maximum" -> {
                    // 字数达到最大限制
                    val content: String =
                        fragment.resources.getString(R.string.max_input_tips)
                    ToastUtils.showToast(content)
                }

                "reach-expfailed" -> {
                    // 数字输入不符合要求
                    val content: String =
                        fragment.resources.getString(R.string.input_number_prompt)
                    ToastUtils.showToast(content)
                }
            }
        }
    }

    override fun onRevokeRestoreStatusChange(status: RevokeRestoreStatus?) {
        LogUtils.logDebug(
            "ChartDataEditFragmentNew",
            "onRevokeRestoreStatusChange status:" + status
        )
        if (status != null) {
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                // Checked inside the coroutine because the fragment can detach between the event
                // and the Main dispatch; the menu items are then left unchanged.
                if (fragment.isDetached) {
                    LogUtils.logDebug(
                        "ChartDataEditFragmentNew",
                        "onRevokeRestoreStatusChange fragment is detached"
                    )
                    return@launch
                }
                // Each count only decides enablement: for example, revoke 2 and restore 0 enable
                // undo and disable restore.
                fragment.setUndoItemEnabledOf(status.revoke > 0)
                fragment.setRestoreItemEnabledOf(status.restore > 0)
            }
        }
    }

    override fun onWebReady() {
        LogUtils.logInfo(
            "ChartDataEditFragmentNew",
            "eventChangeListener onWebReady"
        )

        fragment.lifecycleScope.launch(Dispatchers.Main) {
            // Both steps run in the same Main coroutine, so the language source is sent only after
            // initChartDataOf returns.
            fragment.initChartDataOf()
            WebViewRenderManager.executeNativeInstruction2(
                OutPutType.CHART_DATA_EDIT,
                NativeInstruction.SET_LANGUAGE_SOURCE.value,
                H5LanguageSource.create(fragment.requireContext())
            )
        }
    }

    override fun onWebRenderComplete() {
        LogUtils.logDebug(
            "ChartDataEditFragmentNew",
            "eventChangeListener onWebRenderComplete"
        )
    }

    override fun onShowOutlineEditMenu(menuInfo: OutlineEditMenuInfo?) {
        LogUtils.logDebug(
            "ChartDataEditFragmentNew",
            "eventChangeListener showOutlineEditMenu menuInfo: $menuInfo"
        )

        // A null menu is ignored; otherwise the menu is shown on the Main dispatcher.
        if (menuInfo != null) {
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                fragment.showOutlineEditMenu(menuInfo)
            }
        }
    }

    /**
     * Instructions other than the three handled below are ignored.
     */
    override fun onValueCallBack(ins: String, jsonStr: String) {
        LogUtils.logDebug(
            "ChartDataEditFragmentNew",
            "eventChangeListener valueCallBack ins: $ins"
        )

        if (ins == NativeInstruction.GET_HISTORY_DATA.value) {
            // 取消获取历史数据的任务
            fragment.historyJob?.cancel()
            // Clearing the flag together with cancelling historyJob marks the fetch as finished,
            // whether or not the reply holds data.
            fragment.isFetchingHistory = false
            // A blank reply pauses generation instead of storing history, but page content is
            // still requested below.
            if (!jsonStr.isNullOrBlank()) {
                LogUtils.logDebug(
                    "ChartDataEditFragmentNew",
                    "getHistoryData success, value: $jsonStr"
                )
                fragment.viewModel.setHistory(jsonStr)
            } else {
                LogUtils.logError(
                    "ChartDataEditFragmentNew",
                    "getHistoryData failed, value is null or blank"
                )
                fragment.viewModel.pauseGeneration()
            }

            // Runs for both outcomes of the history reply.
            fragment.requestPageContent()
        } else if (ins == NativeInstruction.GET_PAGE_CONTENT.value) {
            // Two-step parse: the reply is first read as an untyped value, whose toString text is
            // then parsed into H5PageContent; a null first result becomes the text "null".
            val type: Type = PageContentRawType().type
            @Suppress("NAME_SHADOWING")
            var jsonStr: Any? = jsonToBean(jsonStr, type)
            jsonStr = jsonStr.toString()

            val pageTok: Type = PageContentType().type
            val pageContent: H5PageContent? = jsonToBean(jsonStr, pageTok)

            LogUtils.logDebug(
                "ChartDataEditFragmentNew",
                "eventChangeListener errorCode: ${pageContent?.errorCode}"
            )
            // errorCode 1 pauses generation with a toast; any other code, and also a null
            // pageContent, takes the else path.
            if (pageContent?.errorCode == 1) {
                // 内容为空
                val content: String =
                    fragment.resources.getString(R.string.content_empty_cannot_generate)
                ToastUtils.showToast(content)
                fragment.viewModel.pauseGeneration()
            } else {
                // 获取子品类
                val categoryId = fragment.getChartData()?.subcategory ?: ""
                // categoryId falls back to an empty string when there is no chart data or no
                // subcategory.
                val needRegenerate = fragment.viewModel.isSubcategoryAvailable(categoryId)
                LogUtils.logDebug(
                    "ChartDataEditFragmentNew",
                    "eventChangeListener valueCallBack needRegenerate: $needRegenerate"
                )
                // A direct apply needs both conditions: a locked subcategory, or an unlocked one
                // with needRegenerate true, goes to the network and login path instead.
                if (!fragment.viewModel.isSubcategoryLocked(categoryId) && !needRegenerate) {
                    // 直接应用页面内容
                    fragment.applyPageContentFrom(pageContent)
                    return
                } else {
                    // Without a network, generation pauses and the method returns before the
                    // tracking call.
                    if (!NetworkUtil.isNetworkConnected()) {
                        ToastUtils.showToast(R.string.error_no_network)
                        fragment.viewModel.pauseGeneration()
                        return
                    } else {
                        // 由BaseActivity校验，通过后再应用页面内容
                        (fragment.activity as? BaseActivity<*>)?.apply {
                            checkLoginAndShowLoginPage(
                                {
                                    // The first lambda gets the check result: true applies the
                                    // parsed content, false pauses generation.
                                    if (it) {
                                        fragment.applyPageContentFrom(pageContent)
                                    } else {
                                        fragment.viewModel.pauseGeneration()
                                    }
                                },
                                {
                                    fragment.viewModel.isShowingLogin = true
                                }
                            )
                        }
                    }
                }

            }
            // Reached only when the branch did not return, that is, for the empty-content case and
            // the login path; a direct apply or a missing network skips tracking. A null
            // pageContent sends the text "null".
            ChartTrack.trackSaveUpdate(
                fragment.viewModel.trackParams,
                "modify_panel",
                fragment.viewModel.getEditSource(),
                pageContent?.dataTrack.toString()
            )
        } else if (ins == NativeInstruction.GET_OUTLINE_EDIT_MENU_POSITION.value) {
            LogUtils.logDebug(
                "ChartDataEditFragmentNew",
                "eventChangeListener getOutlineEditMenuPosition jsonStr: $jsonStr"
            )

            // Same two-step parse as the page content reply, this time into ChartClickPosition.
            val type: Type = OutlinePositionRawType().type
            @Suppress("NAME_SHADOWING")
            var jsonStr: Any? = jsonToBean(jsonStr, type)
            jsonStr = jsonStr.toString()

            val clickPositionTok: Type = ClickPositionType().type
            val clickPosition: ChartClickPosition? = jsonToBean(jsonStr, clickPositionTok)

            // The position only refreshes an already pending menu; nothing is shown without a
            // pending pair, a non-null second element and a parsed position.
            val pendingPosition = fragment.pendingOutlineMenu

            if (pendingPosition != null) {
                val m = pendingPosition.second
                if (m != null) {
                    if (clickPosition != null) {
                        // The menu is copied with the new click position and shown directly,
                        // without the Main launch used by onShowOutlineEditMenu.
                        fragment.showOutlineEditMenu(m.copy(clickPosition))
                    }
                }
            }
        }
    }
}
