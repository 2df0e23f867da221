package o

/**
 * Stand-in for the time zone of a place (a database of time zone borders, not in the project):
 * it knows no zone, so times are shown in the device's zone.
 */
object TimeUtils {

    /** Id of the time zone at [latitude], [longitude]; `null` (the device's zone) here. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getTimeZone(latitude: Double, longitude: Double): String? = null
}
