// Stand-in for the feedback SDK (feedbacksdk): keeps the settings the app hands it, lists the data
// items its form collects under those settings (getList), and show() opens a plain feedback form
// (a dialog with a text field) over the activity. Nothing is sent anywhere: this host has no
// feedback service.
package feedbacksdk

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import feedbackitem.FeedbackItem

class FeedbackManager private constructor(private val activity: Activity) {

    interface FeedbackListListener {
        fun onListLoaded(setupItems: List<FeedbackItem>)
    }

    interface ImageAccessListener {
        fun onImageAccessResult(isUserAgree: Boolean)
    }

    private var channel = 0
    private var environment = 0
    private var imageAccessListener: ImageAccessListener? = null

    fun setChannel(channel: Int) {
        this.channel = channel
    }

    fun setEnvironment(environment: Int) {
        this.environment = environment
    }

    fun setImageAccessListener(listener: ImageAccessListener?) {
        imageAccessListener = listener
    }

    /** Opens the form for the app code; the returned dialog is also kept as [shownForm]. */
    fun show(activity: Activity, appCode: String) {
        val input = EditText(activity)
        val title = if (appNameRes != 0) activity.getString(appNameRes) else appCode
        shownForm = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        private var duId: String? = null
        private var mode = 0
        private var titleColor = 0
        private var region = 0
        private var appNameRes = 0
        private var logcatPermission = false
        private var statisticsPermission = false

        @JvmStatic
        var shownForm: AlertDialog? = null
            private set

        @JvmStatic
        fun create(activity: Activity): FeedbackManager? =
            if (activity.isFinishing || activity.isDestroyed) null else FeedbackManager(activity)

        @JvmStatic
        fun setDuId(id: String) {
            duId = id
        }

        @JvmStatic
        fun setMode(mode: Int) {
            this.mode = mode
        }

        @JvmStatic
        fun setTitleColor(color: Int) {
            titleColor = color
        }

        @JvmStatic
        fun setRegion(region: Int) {
            this.region = region
        }

        @JvmStatic
        fun setAppName(resId: Int) {
            appNameRes = resId
        }

        @JvmStatic
        fun setPermission(logcat: Boolean, statistics: Boolean) {
            logcatPermission = logcat
            statisticsPermission = statistics
        }

        /** The items the form collects: the contact and text always, the device id once set, logs and statistics only with permission. */
        @JvmStatic
        fun getList(listener: FeedbackListListener) {
            val items = mutableListOf<FeedbackItem>(
                FeedbackItem.PhoneEmailItem,
                FeedbackItem.FeedbackContentItem,
                FeedbackItem.DeviceBrandItem,
                FeedbackItem.DeviceModelItem,
                FeedbackItem.DeviceOsItem,
            )
            if (!duId.isNullOrEmpty()) items.add(FeedbackItem.DeviceDuidItem)
            if (logcatPermission) items.add(FeedbackItem.FeedbackLogcatItem)
            if (statisticsPermission) items.add(FeedbackItem.StatisticsItem)
            listener.onListLoaded(items)
        }
    }
}
