/*
 * Starts StylizationActivity in one of two ways: from a caller's bundle, or after a failed
 * generation from page data rebuilt from StylizationGenerateManager's image info. Both paths
 * launch through ActivityLauncher with a target task id.
 */
package com.oplus.aipaint.stylization

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.utils.ActivityLauncher
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.common.utils.LogUtils
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import com.oplus.aipaint.stylization.manager.getImageInfo

@Keep
class IStylizationUIInjectImpl : IStylizationUI {
    override fun restartWhenGenerateFailure(context: Context) {
        // Reuses the task of an open StylizationActivity panel, or 0 when none is found.
        val taskId = PanelActivityManager.instance.findPanel(StylizationActivity::class.java)?.taskId ?: 0
        // With no image info or page data nothing is launched, but the failure toast below still
        // shows.
        StylizationGenerateManager.acquire().getImageInfo()?.toPageData()?.let { pageData ->
            Intent(context, StylizationActivity::class.java).apply {
                // These flags send onCreate down the fluid-card failure branch, so they must be
                // set before putExtras copies the bundle.
                pageData.putBoolean("isFromFluidCard", true)
                pageData.putBoolean("isGenerateFailure", true)
                putExtras(pageData)
                ActivityLauncher.launchActivity(context, this, taskId)
            }
        }
        ToastUtils.showToast(R.string.generating_fail_return)
    }

    override fun startStylizationActivity(context: Context, data: Bundle, isEditModel: Boolean) {
        LogUtils.logInfo(TAG, "startStylizationActivity")
        val intent = Intent(context, StylizationActivity::class.java).apply {
            // This writes into the caller's own bundle before the bundle is copied into the
            // intent.
            data.putBoolean("isEditModel", isEditModel)
            putExtras(data)
        }
        ActivityLauncher.launchActivity(context, intent, data.getInt("localStartTaskId", 0))
    }

    companion object {
        private const val TAG = "IStylizationUIInjectImpl"
    }
}
