/*
 * A started-only service that moves itself to the foreground with a silent, low-importance
 * notification each time it is started, and offers no binding.
 */
package com.oplus.aipaint.base.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.logDebug

/**
 * 后台作图服务
 */
open class BackgroundGenerateService : Service() {

    companion object {
        private const val TAG = "BackgroundGenerateService"
    }

    /**
     * Returning null means clients cannot bind, so the service is only started and stopped by
     * intent.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        logDebug(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug(TAG, "onDestroy")
    }

    private fun createNotification(): Notification {
        logDebug(TAG, "getNotification:")
        var mNotificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        val CHANNEL_ID = "aipaint_notification_channel"
        val CHANNEL_NAME = application.getString(R.string.notify_channel_name)
        val CHANNEL_NAME_DESC = application.getString(R.string.notify_channel_name_desc)

        // IMPORTANCE_NONE, no badge and no sound keep the channel quiet. If the
        // NotificationManager cast fails, the channel is skipped but the notification is still
        // built against CHANNEL_ID.
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE)
        channel.description = CHANNEL_NAME_DESC
        channel.setShowBadge(false)
        channel.setSound(null, null)
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(application, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setAutoCancel(false)
            .setContentTitle(application.getString(R.string.task_loading))
            .setSilent(true)
            .build()

        return notification
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started through startForegroundService must call startForeground soon after,
        // so this runs on every start. Id 1 is reused, so repeated starts update the same
        // notification. START_STICKY asks the system to recreate the service after it is killed.
        startForeground(1, createNotification())
        return START_STICKY
    }
}
