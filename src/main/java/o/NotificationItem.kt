package o

/**
 * A notification of the app whose showing, action and closing [AnalyticsTracker] logs, by its id.
 */
class NotificationItem(val id: String)

/**
 * How a notification was closed, as [AnalyticsTracker.logNotificationClose] logs it by name.
 */
enum class CloseType
