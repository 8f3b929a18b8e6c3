/*
 * Starts an activity either normally from the given context or inside an existing task chosen by
 * id. A positive task id hands the intent to FlexibleWindowManager.startActivityInTask; zero or a
 * negative id falls back to context.startActivity with CLEAR_TOP.
 */
package com.oplus.aipaint.base.utils

import android.app.Activity
import android.app.OplusActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.OplusPackageManager
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.flexiblewindow.FlexibleWindowManager

/**
 * Helper class for launching activities, encapsulating different launch modes.
 */
object ActivityLauncher {
    private const val TAG = "ActivityLancer"
    private var defaultTaskId = -1
    private val sPlusActivityManager by lazy { OplusActivityManager() }
    private val sPlusPackageManager by lazy { OplusPackageManager() }

    fun launchActivity(context: Context, mainIntent: Intent, taskId: Int) {
        val isActivity = context is Activity
        LogUtils2.logWarn(TAG, "startActivityWithTaskId  taskId = $taskId $isActivity")
        if (taskId <= 0) {
            LogUtils2.logWarn(
                TAG, "startActivityWithTaskId  isFloatWindow = ${ZoomWindowUtils.isInZoomWindow()}}"
            )
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // A context that is not an Activity has no task of its own, so Android requires
            // NEW_TASK to start an activity from it.
            if (!isActivity) {
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(mainIntent)
        } else {
            LogUtils2.logWarn(TAG, "startActivityWithTaskId  startActivityInTask")
            FlexibleWindowManager.getInstance().startActivityInTask(mainIntent, taskId)
        }
    }
}
