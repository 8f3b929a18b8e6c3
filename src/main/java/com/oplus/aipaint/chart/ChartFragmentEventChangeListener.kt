/*
 * Receives callbacks from the web chart page and routes them to the chart fragment and its view
 * model. Load or data errors reported as JSON restart generation. Web readiness sets up the chart
 * data observer and sends language strings to the page. Render completion resets the editor, and
 * exported data goes to the view model's export handler. Download, link and stop events are only
 * logged.
 */
package com.oplus.aipaint.chart

import androidx.lifecycle.lifecycleScope
import app.bridge.H5Error
import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.DownloadFileData
import com.oplus.aipaint.base.webview.entity.NativeInstruction
import com.oplus.aipaint.base.webview.entity.WebExportData
import com.oplus.aipaint.chart.entity.H5LanguageSource
import com.oplus.aipaint.common.utils.jsonToBean
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import webevent.EventChangeListener

/**
 * 事件回调监听
 */
internal class ChartFragmentEventChangeListener(
    private val fragment: ChartFragment,
) : EventChangeListener() {

    override fun onDownloadFile(data: DownloadFileData) {
        LogUtils2.logDebug(TAG, "eventChangeListener downloadFile")
    }

    override fun onClickLink(url: String) {
        LogUtils2.logDebug(TAG, "eventChangeListener onClickLink")
    }

    override fun onError(error: String?) {
        LogUtils2.logError(TAG, "eventChangeListener onError error: $error")
        // A null error skips parsing and leaves errorType null, so nothing restarts.
        val chartH5Error: H5Error? = error?.jsonToBean<H5Error>(object : TypeToken<H5Error>() {}.type)
        val errorType = chartH5Error?.error
        // Only these two error codes restart generation; other errors are just logged.
        if (errorType == "image_load_failed" || errorType == "data_invalid") {
            fragment.chartViewModel.restartGeneration()
        }
    }

    /**
     * Web准备就绪
     */
    override fun onWebReady() {
        LogUtils2.logInfo(TAG, "eventChangeListener onWebReady")
        // Stops early when detached, since requireContext inside the launched block would throw.
        if (!fragment.isFragmentAttached()) {
            LogUtils2.logWarn(TAG, "eventChangeListener fragment detached")
            return
        }
        // Set before the coroutine starts, so the flag is already true when the data observer is
        // installed.
        fragment.pendingRefresh = true
        // Observer setup and the instruction to the page run on the main thread, in this order.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.invokeInitChartDataObserver()
            // Sends the chart's localized strings, built from the fragment's context, to the page.
            WebViewRenderManager.executeNativeInstruction2(
                OutPutType.CHART,
                NativeInstruction.SET_LANGUAGE_SOURCE.value,
                H5LanguageSource.create(fragment.requireContext())
            )
        }
    }

    override fun onWebRenderComplete() {
        LogUtils2.logDebug(TAG, "eventChangeListener onWebRenderComplete")
        // Runs once the page reports that rendering has finished.
        fragment.chartViewModel.resetEditor()
    }

    override fun onExportData(data: WebExportData) {
        // Export work is posted to the view model's handler instead of running on the calling
        // thread.
        fragment.chartViewModel.exportHandler.post {
            fragment.chartViewModel.exportWeb(data)
        }
    }

    override fun onStopGenerate() {
        LogUtils2.logDebug(TAG, "eventChangeListener stopGenerate")
    }

    companion object {
        private const val TAG = "ChartFragment"
    }
}
