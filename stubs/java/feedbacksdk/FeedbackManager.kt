// Stand-in for the feedback SDK (an outside app's page): keeps the settings the app hands it, reports the
// kinds of data its page collects, and records the page as shown instead of opening it.
package feedbacksdk

import android.app.Activity
import feedbackitem.FeedbackItem

class FeedbackManager private constructor(val activity: Activity) {
    /** What the app set on this page: "channel", "environment", "imageAccessListener", "shownCode". */
    val pageSettings = mutableMapOf<String, Any?>()

    interface FeedbackListListener {
        fun onListLoaded(setupItems: List<FeedbackItem>)
    }

    interface ImageAccessListener {
        fun onImageAccessResult(isUserAgree: Boolean)
    }

    fun setChannel(channel: Int) {
        pageSettings["channel"] = channel
    }

    fun setEnvironment(environment: Int) {
        pageSettings["environment"] = environment
    }

    fun setImageAccessListener(listener: ImageAccessListener) {
        pageSettings["imageAccessListener"] = listener
    }

    fun show(activity: Activity, code: String) {
        pageSettings["shownCode"] = code
        shown = this
    }

    companion object {
        /** What the app set on the SDK: "duId", "mode", "titleColor", "region", "permission", "appName". */
        val settings = mutableMapOf<String, Any?>()
        var shown: FeedbackManager? = null

        @JvmStatic
        fun getList(listener: FeedbackListListener) {
            listener.onListLoaded(
                listOf(
                    FeedbackItem.PhoneEmailItem(), FeedbackItem.FeedbackContentItem(), FeedbackItem.FeedbackLogcatItem(),
                    FeedbackItem.DeviceBrandItem(), FeedbackItem.DeviceModelItem(), FeedbackItem.DeviceOsItem(),
                    FeedbackItem.DeviceDuidItem(), FeedbackItem.StatisticsItem()
                )
            )
        }

        @JvmStatic
        fun setDuId(id: String) {
            settings["duId"] = id
        }

        @JvmStatic
        fun setMode(mode: Int) {
            settings["mode"] = mode
        }

        @JvmStatic
        fun setTitleColor(color: Int) {
            settings["titleColor"] = color
        }

        @JvmStatic
        fun setRegion(region: Int) {
            settings["region"] = region
        }

        @JvmStatic
        fun setPermission(first: Boolean, second: Boolean) {
            settings["permission"] = first to second
        }

        @JvmStatic
        fun setAppName(resId: Int) {
            settings["appName"] = resId
        }

        @JvmStatic
        fun create(activity: Activity): FeedbackManager? = FeedbackManager(activity)
    }
}
