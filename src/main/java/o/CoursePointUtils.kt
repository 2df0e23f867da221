package o

/**
 * Type of a stored item (a course point, a track), kept among its parameters.
 */
object CoursePointUtils {

    /** Parameter key under which the type is stored. */
    const val PARAM_TYPE = 56

    /** Type of [record], 0 when none is set. */
    @JvmStatic
    fun getType(record: RecordBase?): Int =
        record?.getParameter(PARAM_TYPE)?.toIntOrNull() ?: 0

    /** Sets the type of [record]. */
    @JvmStatic
    fun setType(record: RecordBase, type: Byte) {
        record.setParameter(PARAM_TYPE, type.toInt().toString())
    }

    /** @return `true` when [record] is of [type] */
    @JvmStatic
    fun isType(record: RecordBase?, type: Byte): Boolean = getType(record) == type.toInt()

    /** Parameter key under which the reach radius of a track's point is stored. */
    const val PARAM_RADIUS = 57

    /** Radius (metres) a point counts as reached within on [track]: its stored one, else 100. */
    @JvmStatic
    fun radiusOf(track: RecordBase?): Int =
        track?.getParameter(PARAM_RADIUS)?.toIntOrNull() ?: 100

    /** Mode of [track]: its stored mode, else its type. */
    @JvmStatic
    fun getMode(track: Catalog2?): Int = when {
        track == null -> 0
        track.mode != 0 -> track.mode
        else -> getType(track)
    }

    /** Gives a new point [record] the defaults of a point of [type]: the type itself. */
    @JvmStatic
    fun setDefaults(record: RecordBase, type: Int) {
        setType(record, type.toByte())
    }
}
