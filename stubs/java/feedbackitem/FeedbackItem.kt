// Stand-in for the feedback SDK's item types (feedbackitem): one type per piece of personal data the
// feedback form collects.
package feedbackitem

sealed class FeedbackItem {
    object PhoneEmailItem : FeedbackItem()
    object FeedbackContentItem : FeedbackItem()
    object FeedbackLogcatItem : FeedbackItem()
    object DeviceBrandItem : FeedbackItem()
    object DeviceModelItem : FeedbackItem()
    object DeviceOsItem : FeedbackItem()
    object DeviceDuidItem : FeedbackItem()
    object StatisticsItem : FeedbackItem()
}
