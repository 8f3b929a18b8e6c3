/*
 * Checks whether the AI plugin for a named scene is ready, and starts its download through
 * AiUnitToolkits and DownloadFacade. checkAiDownload is the entry point. It clears any listener
 * for the name, then takes one of three paths: an AI data update when the privacy prompt applies,
 * a direct download when the scene is supported, or a configuration update. A data update reports
 * back through onSwitch(1), which calls startDownLoad. startDownLoad may run configUpdate, and
 * that calls startDownLoad again with isConfig true, so each chain gets at most one config retry.
 * realDownPlugin queries first, then registers a listener keyed by the name and starts the task;
 * that listener removes itself on fail, success or cancel.
 */
package com.oplus.aipaint.base.aiunit

import aicallback.ResultCallback
import aicallback.SwitchListener
import aidownload.DownloadFacade
import app.download.DownloadNotificationParams
import aidownload.DownloadTaskParams
import android.content.Context
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aiunit.core.data.DownloadType
import com.oplus.aiunit.download.core.DownloadInfo
import com.oplus.aiunit.download.core.DownloadListener
import com.oplus.aiunit.toolkits.AiUnitToolkits

class DownloadAiManager {

    companion object {
        private const val TAG = "DownloadAiManager"
    }

    /**
     * Resolved on first use, so creating the manager does not touch the application context.
     */
    private val context: Context by lazy {
        AppContextHolder.getApplicationContext()
    }

    /**
     * Null scene data shows the failure toast and stops. sceneSupport 1 goes straight to download.
     * Otherwise the first attempt (isConfig false) requests a config update, and the follow-up
     * after that update (isConfig true) only shows the failure toast, so there is no endless loop.
     */
    private fun startDownLoad(detectName: String, isConfig: Boolean) {
        val sceneData = AiUnitToolkits.querySceneData(context, detectName) ?: run {
            LogUtils2.logError(TAG, "startDownLoad: getSceneData is null")
            ToastUtils.showToast(R.string.plugin_download_fail_v2)
            return
        }
        LogUtils2.logDebug(
            TAG,
            "startDownLoad isSupport : ${sceneData.sceneSupport} , downloadType : ${sceneData.downloadType}"
        )
        if (sceneData.sceneSupport == 1) {
            realDownPlugin(detectName)
        } else {
            if (isConfig) {
                //配置启动失败需要提示 且不需要再go
                LogUtils2.logDebug(TAG, "startDownLoad download config fail")
                ToastUtils.showToast(R.string.plugin_download_fail_v2)
            } else {
                LogUtils2.logDebug(TAG, "startDownLoad download config start")
                configUpdate(detectName)
            }
        }
    }

    /**
     * Only onSwitch with status 1 re-enters startDownLoad, marked as the post-config attempt;
     * other statuses and onError just log, and any Throwable from the call is swallowed.
     */
    private fun configUpdate(detectName: String) {
        LogUtils2.logDebug(TAG, "configUpdate")
        try {
            AiUnitToolkits.updateConfig(context, true, object : SwitchListener {
                override fun onSwitch(status: Int) {
                    LogUtils2.logDebug(TAG, "configUpdate, onSwitch $status")
                    if (status == 1) {
                        startDownLoad(detectName, true)
                    }
                }

                override fun onUi(status: Int) {
                    LogUtils2.logDebug(TAG, "configUpdate, onUI $status")
                }

                override fun onError(code: Int) {
                    LogUtils2.logDebug(TAG, "configUpdate, code $code")
                }
            })
        }catch (sec : Throwable) {
            LogUtils2.logError(TAG, "configUpdate error")
        }
    }

    /**
     * Returns (true, true) when a data update or download was started, (false, true) when the
     * scene is supported with DOWNLOAD_NONE, and (false, false) for null scene data, any other
     * scene state or a caught error. For example, sceneSupport 1 with DOWNLOAD_NONE triggers a
     * config update request and yields (false, true).
     */
    fun checkAiDownload(detectName: String): Pair<Boolean, Boolean> {
        // Drops any listener left from an earlier call for this name before this flow may register
        // a new one.
        removeOnlyDownloadListener(detectName)
        // state 等于 906 或未同意隐私的时候需要显示隐私声明，在ai功能隐私声明弹框操作后，会去更新状态，并查询状态是否ok。
        if (isShowPrivacyAgree(detectName)) {
            // Asynchronous; the download itself only starts later from the data-update callback.
            downloadAiData(detectName)
            return true to true
        }
        try {
            val sceneData = AiUnitToolkits.querySceneData(context, detectName)
            sceneData ?: run {
                // Returns without requesting a config update, unlike the else branch below.
                return false to false
            }
            LogUtils2.logInfo(
                TAG,
                "checkAiDownload:${sceneData.sceneSupport},${sceneData.downloadType}"
            )
            //已经设置了默认开启，但是下载开放的
            when {
                sceneData.sceneSupport == 1 && sceneData.downloadType == DownloadType.DOWNLOAD_NONE -> {
                    checkPluginUpdate()
                    LogUtils2.logDebug(TAG, "checkAiDownload:isDownloadSuccess")
                    return false to true
                }
                // Supported scene that still needs a download: start it now.
                sceneData.sceneSupport == 1 && sceneData.downloadType != DownloadType.DOWNLOAD_NONE -> {
                    realDownPlugin(detectName)
                    LogUtils2.logDebug(TAG, "checkAiDownload:canDownload")
                    return true to true
                }
                else -> {
                    //默认关闭的场景仍然调用动态开关
                    checkPluginUpdate()
                }
            }
        } catch (e: Throwable) {
            // Throwables from the query or the branches fall through to (false, false).
            // isShowPrivacyAgree runs before the try, so its errors are not caught here.
            LogUtils2.logError(TAG, "checkAiDownload: $e")
        }
        LogUtils2.logDebug(TAG, "checkAiDownload:false")
        return false to false
    }

    /**
     * Requests a config update for the fixed name "AIGC-MARK", but skips it while that name would
     * still show the privacy prompt.
     */
    fun preCheckPluginUpdate() {
        if (isShowPrivacyAgree("AIGC-MARK")) return
        LogUtils2.logDebug(TAG, "preCheckPluginUpdate")
        checkPluginUpdate()
    }

    /**
     * The result only reaches ConfigResultCallback, which logs it. The return value is always
     * false, and callers here ignore it.
     */
    private fun checkPluginUpdate(): Boolean {
        try {
            AiUnitToolkits.requestConfigurationUpdate(context, ConfigResultCallback())
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "checkPluginUpdate(), error ${e.message}")
        }
        return false
    }

    /**
     * Passes isConfig false, so this chain still allows one config-update retry.
     */
    private fun downloadAiData(detectName: String) {
        //数据更新后才去查询是否可以下载插件
        AiUnitToolkits.requestAiDataUpdate(context, object : SwitchListener {
            override fun onSwitch(status: Int) {
                LogUtils2.logDebug(TAG, "downloadAiData: onSwitch")
                if (status == 1) {
                    startDownLoad(detectName, false)
                }
            }

            override fun onUi(status: Int) {
                LogUtils2.logDebug(TAG, "downloadAiData: onUI")
            }

            override fun onError(error: Int) {
                LogUtils2.logError(TAG, "downloadAiData: onError $error")
            }
        }, true)
    }

    /**
     * The query callback decides what happens next. State 4 only shows a toast and starts nothing.
     * Any other state, including a null info, registers the cleanup listener and then starts a
     * task that shows a notification and installs automatically.
     */
    private fun realDownPlugin(detectName: String) {
        DownloadFacade.startDownload(context, detectName, object : LabeledDownloadListener("queryByName") {
            override fun onQuery(downloadInfo: DownloadInfo?) {
                LogUtils2.logDebug(TAG, "realDownPlugin onQuery(), $label, ${downloadInfo?.state}")
                when (downloadInfo?.state) {
                    4 -> {
                        ToastUtils.showToast(R.string.ai_cloud_downloading_tips)
                    }
                    else -> {
                        // Registered before the task starts, so the listener is already in place
                        // for that task's callbacks.
                        registerListener(detectName)
                        DownloadFacade.startDownloadTask(context, DownloadTaskParams().apply {
                            name = detectName
                            showNotification = true
                            autoInstall = true
                            notificationParams = DownloadNotificationParams().apply {
                                setTitle(context.getString(R.string.ai_cloud_download_title_v2))
                                setDescription(context.getString(R.string.ai_cloud_download_desc_v2))
                            }
                        })
                    }
                }
            }
        }, 0, true)
    }

    /**
     * True when the detect state is 906 or AiUnitToolkits reports privacy not agreed; either
     * condition alone is enough.
     */
    private fun isShowPrivacyAgree(name: String): Boolean {
        val state = AiUnitToolkits.queryDetectInfo(context, name).state
        val isShowPrivacyAgree = state == 906 || !AiUnitToolkits.isPrivacyAgreed(context)
        LogUtils2.logInfo(TAG, "isShowPrivacyAgree: state = ${state}, $isShowPrivacyAgree")
        return isShowPrivacyAgree
    }

    /**
     * The listener removes itself by name on fail, success and cancel. onInstall only logs, so
     * installation alone leaves it registered.
     */
    fun registerListener(detectName: String) {
        DownloadFacade.registerDownloadListener(context, detectName, object : LabeledDownloadListener("registerListener") {
            override fun onFail(errorCode: Int) {
                LogUtils2.logDebug(TAG, "onFail")
                removeOnlyDownloadListener(detectName)
            }

            override fun onSuccess(fullSize: Long, downloadSize: Long, fromBreakpoint: Boolean) {
                LogUtils2.logDebug(TAG, "onSuccess")
                removeOnlyDownloadListener(detectName)
            }

            override fun onInstall() {
                LogUtils2.logDebug(TAG, "onInstall")
            }

            override fun onCancel() {
                LogUtils2.logDebug(TAG, "onCancel")
                removeOnlyDownloadListener(detectName)
            }
        })
    }

    /**
     * Errors from removal are logged and ignored, so calling this with no listener registered does
     * not throw out of here.
     */
    fun removeOnlyDownloadListener(detectName: String) {
        LogUtils2.logDebug(TAG, "removeOnlyDownloadListener()")
        try {
            DownloadFacade.removeDownloadListener(detectName)
        } catch (e: Throwable) {
            LogUtils2.logDebug(TAG, "removeOnlyDownloadListener(), removeOnly error ${e.message}")
        }
    }

    /**
     * Base listener whose callbacks all log with the label. Subclasses override only the callbacks
     * they need to act on.
     */
    open class LabeledDownloadListener(val label: String) : DownloadListener {
        override fun onPrepare(fullSize: Long, offsetSize: Long) {
            LogUtils2.logDebug(TAG, "onPrepare(), $label")
        }

        override fun onProgress(fullSize: Long, offsetSize: Long, speed: Long) {
            LogUtils2.logDebug(TAG, "onProgress(), $label")
        }

        override fun onStart(fullSize: Long, offsetSize: Long) {
            LogUtils2.logDebug(TAG, "onStart(), $label")
        }

        override fun onInstall() {
            LogUtils2.logDebug(TAG, "onInstall(), $label")
        }

        override fun onSuccess(fullSize: Long, downloadSize: Long, fromBreakpoint: Boolean) {
            LogUtils2.logDebug(TAG, "onSuccess(), $label")
        }

        override fun onCancel() {
            LogUtils2.logDebug(TAG, "onCancel(), $label")
        }

        override fun onFail(errorCode: Int) {
            LogUtils2.logDebug(TAG, "onFail(), $label, $errorCode")
        }
    }

    /**
     * Only logs the configuration update result code; nothing else reacts to it.
     */
    private class ConfigResultCallback : ResultCallback {
        override fun onResult(resultCode: Int) {
            LogUtils2.logInfo(TAG, "requestConfigurationUpdate resultCode $resultCode")
        }
    }
}
