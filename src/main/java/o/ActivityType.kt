package o

/**
 * The activity a track was recorded for (the track's mode), with the average speed a replay of
 * the track moves at when the track holds no times. The modes' own list is not in this source, so
 * every mode moves at a walking pace.
 */
class ActivityType private constructor(val id: Int) {

    /** Average speed of the activity, in metres per second. */
    val averageSpeed: Double
        get() = WALKING_SPEED

    companion object {
        private const val WALKING_SPEED = 1.4

        @JvmStatic
        fun fromId(id: Int): ActivityType = ActivityType(id)
    }
}
