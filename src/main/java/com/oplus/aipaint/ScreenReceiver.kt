/*
 * Reacts only to screen-off broadcasts, tearing work down in order: stylization generation is
 * released, chart download jobs are cleaned up, the fluid card is ended, all panel activities are
 * finished and the business binder state is reset. Screen-on and any other action is only logged.
 */
package com.oplus.aipaint

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.aipaint.base.fluid.FluidCardManager
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager

class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils2.logInfo(TAG, "onReceive: action = ${intent?.action}")
        // A null intent or action does nothing beyond the log line.
        intent?.action?.let {
            if (it == Intent.ACTION_SCREEN_OFF) {
                StylizationGenerateManager.release()
                ChartGenerateManager.cleanupDownloadJobs()
                FluidCardManager.endFluidCard()
                PanelActivityManager.finishAllPanels()
                BusinessBinderManager.reset()
            }
        }
    }

    companion object {
        private const val TAG = "ScreenReceiver"
    }
}
