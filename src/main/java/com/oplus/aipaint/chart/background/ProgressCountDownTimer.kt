/*
 * Drives the progress shown while a chart is generated. Each second it checks the poll timeout,
 * advances the manager's progress by a share of what is left, holds it below 100, and reports the
 * value with step info through notifyProgress.
 */
package com.oplus.aipaint.chart.background

import android.os.CountDownTimer
import android.os.SystemClock
import com.oplus.aipaint.chart.entity.ChartCategory
import com.oplus.aipaint.common.utils.LogUtils2

class ProgressCountDownTimer(private val manager: ChartGenerateManager) :
    CountDownTimer(1000000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        var elapsedTime = 0L
        // A zero start time means polling has not begun, so elapsed time stays 0 and no timeout
        // applies.
        if (manager.getPollStartTime() != 0L) {
            elapsedTime = SystemClock.elapsedRealtime() - manager.getPollStartTime()
            if (elapsedTime >= manager.getPollTimeout()) {
                LogUtils2.logWarn("ChartGenerateManager", "queryChartGenerateProgress Polling timeout")
                // On timeout, -1002 is reported and the tick ends without advancing progress.
                manager.notifyGenerateStatus(-1002)
                return
            }
        }
        val progressStep = (100 - manager.progress)
        // For cached results in sell mode, the remaining gap is spread over 6 or 8 seconds. With
        // progress 40, a standard category and 2 seconds elapsed, 60 / 4 adds 15. Past that budget
        // the divisor stays 1, so the whole gap is added.
        if (manager.isSellMode() && manager.currentChartInfo?.isCacheData == true) {
            val divisor =
                if (manager.currentChartInfo?.category == ChartCategory.STANDARD.type) 6 else 8
            val deno = divisor - (elapsedTime / 1000)
            // 将剩余进度平摊到剩余秒数
            val currentProgressStep = progressStep / deno.coerceAtLeast(1)
            manager.setProgress(manager.progress + currentProgressStep)
        } else {
            var currentProgressStep =
                progressStep * manager.calcProgressStep(manager.progressWeight).toFloat()
            val delta = 3f
            // Steps above 3 are jittered to a random integer within about ±3, so 10.6 becomes a
            // value from 7 to 13.
            if (currentProgressStep > delta) {
                currentProgressStep =
                    (currentProgressStep - delta).toInt()
                        .rangeTo((currentProgressStep + delta).toInt())
                        .random()
                        .toFloat()
            }
            manager.setProgress(manager.progress + currentProgressStep)
        }
        // Progress is held at 99, so this timer never shows 100.
        if (manager.progress >= 100f) {
            manager.setProgress(99f)
        }
        manager.notifyProgress(
            manager.progress.toInt(),
            manager.progressStep,
            manager.progressStepCount,
            manager.progressText ?: ""
        )
    }

    override fun onFinish() {
        LogUtils2.logDebug("ChartGenerateManager", "CountDownTimer onFinish")
    }
}
