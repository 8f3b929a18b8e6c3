/*
 * Opens the chart screen, and routes back to home when chart generation is abandoned.
 * startChartActivity wraps the caller's bundle in an intent and launches it with the task id
 * stored in the bundle. startPrePage reads the pending image info from ChartGenerateManager and
 * reopens home with it. It then closes the chart panel or clears the generation state, and shows a
 * failure toast.
 */
package com.oplus.aipaint.chart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.utils.ActivityLauncher
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.chart.background.ChartGenerateManager
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.home.HomeRouter

@Keep
class IChartUIInjectImpl : IChartUI {

    companion object {
        private const val TAG = "IChartUIInjectImpl"
    }

    override fun startChartActivity(context: Context, data: Bundle) {
        LogUtils.logInfo(TAG, "startChartActivity")
        val intent = Intent(context, ChartActivity::class.java)
        intent.putExtra("extra_data", data)
        intent.putExtra("extra_is_start_by_home", true)
        LogUtils.logInfo(
            TAG,
            "startChartActivity isNote：" + ImageInfo().parseIntentBundle(data).isNote()
        )
        // A bundle without localStartTaskId gives 0 as the task id.
        ActivityLauncher
            .launchActivity(context, intent, data.getInt("localStartTaskId", 0))
    }

    override fun startPrePage(context: Context) {
        LogUtils.logDebug(TAG, "startPrePage")
        val imageInfo = ChartGenerateManager.getInstance().imageInfo
        // With no pending image info the method does nothing, not even the toast.
        if (imageInfo != null) {
            val manager = PanelActivityManager
            var fromActivity: Activity? = manager.findPanel(ChartActivity::class.java)
            val data = imageInfo.toPageData()
            // The task id is read before the panel is finished. It is 0 when no chart panel is
            // open.
            var taskId = 0
            if (fromActivity != null) {
                taskId = fromActivity.taskId
            }
            data.putInt("localStartTaskId", taskId)
            // If HomeRouter has no UI, home is not started, but the cleanup and the toast still
            // run.
            HomeRouter.getInstance().getUi()?.startHomeActivity(context, data)
            if (fromActivity != null) {
                // The chart activity is finished and also unregistered from PanelActivityManager.
                // When no panel exists, the shared generation state is cleared instead.
                fromActivity.finish()
                manager.removePanel(fromActivity)
            } else {
                ChartGenerateManager.clearGenerateState()
            }
            ToastUtils.show(context.getString(R.string.generating_fail_return))
        }
    }
}
