/*
 * Receives event callbacks from the chart style preview web page. Only g does real work; every
 * other override just logs its arguments. In g, the fragment is marked web-ready on the main
 * thread. If data was queued while the page was loading, it is sent once as an update-data
 * instruction and the queue is then cleared.
 */
package com.oplus.aipaint.chart

import androidx.lifecycle.lifecycleScope
import com.oplus.aipaint.base.webview.OutPutType
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.base.webview.entity.InputValidateData
import com.oplus.aipaint.base.webview.entity.NativeInstruction
import com.oplus.aipaint.base.webview.entity.OutlineEditMenuInfo
import com.oplus.aipaint.common.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import webevent.EventChangeListener

/**
 * Uses the fragment's tag so these logs group with the fragment's own logs.
 */
private const val TAG = "ChartStyleEditFragment"

class ChartEventChangeListener(
    private val fragment: ChartStyleEditFragment
) : EventChangeListener() {
    override fun g() {
        LogUtils2.logDebug(TAG, "eventChangeListener onWebReady")
        // Runs in the fragment's lifecycle scope on the main thread, so the work is cancelled if
        // that lifecycle is destroyed.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.setWebviewReady(true)
            val data = fragment.getH5Data()
            if (data != null) {
                LogUtils2.logDebug(TAG, "onWebReady execute pending data")
                WebViewRenderManager.instance.executeNativeInstruction2(
                    OutPutType.CHART_STYLE_PREVIEW,
                    NativeInstruction.UPDATE_DATA.value,
                    data
                )
                // Clearing after sending keeps the same data from being sent again if g fires a
                // second time.
                fragment.setH5Data(null)
            }
        }
    }

    override fun h() {
        LogUtils2.logDebug(TAG, "eventChangeListener onWebRenderComplete")
    }

    override fun c() {
        LogUtils2.logDebug(TAG, "eventChangeListener onDataFirstChange")
    }

    override fun e(data: InputValidateData?) {
        LogUtils2.logDebug(TAG, "eventChangeListener onInputValidate data: $data")
    }

    override fun k(menuInfo: OutlineEditMenuInfo?) {
        LogUtils2.logDebug(TAG, "eventChangeListener showOutlineEditMenu menuInfo: $menuInfo")
    }

    override fun m(ins: String, jsonStr: String) {
        LogUtils2.logDebug(TAG, "eventChangeListener valueCallBack ins: $ins, jsonStr: $jsonStr")
    }
}
