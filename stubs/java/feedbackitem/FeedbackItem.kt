// Stand-in for the feedback SDK's item types (outside code): the kinds of personal data its page collects.
package feedbackitem

sealed class FeedbackItem {
    class PhoneEmailItem : FeedbackItem()
    class FeedbackContentItem : FeedbackItem()
    class FeedbackLogcatItem : FeedbackItem()
    class DeviceBrandItem : FeedbackItem()
    class DeviceModelItem : FeedbackItem()
    class DeviceOsItem : FeedbackItem()
    class DeviceDuidItem : FeedbackItem()
    class StatisticsItem : FeedbackItem()
}
