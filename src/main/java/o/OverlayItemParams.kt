package o

/**
 * Parameters of an [OverlayItem]: its [priority] (a HIGH one becomes the notification's current
 * item), the id of the notification it shows under and its progress in percent, if any.
 */
class OverlayItemParams(
    private val priority: Level,
    private val notificationId: Int? = null,
    private val progress: Int? = null
) {
    fun priority(): Level = priority

    fun notificationId(): Int? = notificationId

    fun progress(): Int? = progress
}
