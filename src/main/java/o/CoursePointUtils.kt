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

    /** Mode of [track]: its stored mode, else its type. */
    @JvmStatic
    fun getMode(track: Catalog2?): Int = when {
        track == null -> 0
        track.mode != 0 -> track.mode
        else -> getType(track)
    }
}
