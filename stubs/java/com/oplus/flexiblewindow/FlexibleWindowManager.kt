// Stand-in for the vendor flexible-window manager. The host cannot place an activity into a
// chosen task, so startActivityInTask starts it from the application as a new task.
package com.oplus.flexiblewindow

import android.content.Context
import android.content.Intent

class FlexibleWindowManager private constructor() {
    fun startActivityInTask(intent: Intent, taskId: Int) {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private val INSTANCE = FlexibleWindowManager()

        @JvmStatic
        fun getInstance(): FlexibleWindowManager = INSTANCE
    }
}
