package o

/**
 * Switches of features that are not always on.
 */
object Features {

    /** Live tracking: a recorded track is shared while it is recorded (and can't be edited). */
    @JvmField
    var liveTracking = false

    /** @return `true` when live tracking is on */
    @JvmStatic
    fun isEnabled(): Boolean = liveTracking
}
