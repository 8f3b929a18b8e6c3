/*
 * Answers canLaunchDirectly by asking the ChartGenerateManager singleton, then logs the result at
 * debug level before returning it. @Keep stops shrinking from removing or renaming the class.
 */
package com.oplus.aipaint.chart

import androidx.annotation.Keep
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.common.utils.LogUtils

@Keep
class IChartServiceInjectImpl : IChartService {
    companion object {
        private const val TAG = "IChartServiceInjectImpl"
    }

    override fun canLaunchDirectly(): Boolean {
        var canLaunchDirectly = ChartGenerateManager.getInstance().canLaunchDirectly()
        LogUtils.logDebug(TAG, "canLaunchDirectly:$canLaunchDirectly")
        return canLaunchDirectly
    }
}
