/*
 * Starts an activity, turning a missing context or intent, or an intent with no matching activity,
 * into a false result instead of a crash.
 */
package com.oplus.aipaint.common.utils

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Intent Util
 */
object IntentUtils {

    @JvmStatic
    fun startActivitySafely(context: Context?, intent: Intent?, options: Bundle?): Boolean {
        if (intent == null || context == null) {
            return false
        }
        try {
            // Without caller options, basic options targeting launch display 0 are built; options
            // from the caller are passed through unchanged.
            var bundle = options
            if (bundle == null) {
                val activityOptions = ActivityOptions.makeBasic()
                activityOptions.setLaunchDisplayId(0)
                bundle = activityOptions.toBundle()
            }
            context.startActivity(intent, bundle)
            LogUtils.logDebug("IntentUtils", "startActivitySafely: success")
            return true
        } catch (e: ActivityNotFoundException) {
            LogUtils.logError("IntentUtils", "error happens in starting activity")
        }
        return false
    }
}
