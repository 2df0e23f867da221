package o

/**
 * Route data kept on a point entry ([Track]): the turn instruction it stands for and the index of
 * the track point it sits at.
 */
object IconNames {

    /** Tag key the turn type's id is kept under. */
    private const val KEY_TURN_TYPE = "turn_type"

    /** Turn instruction of [entry], [TurnType.UNDEFINED] when it has none. */
    @JvmStatic
    fun turnType(entry: Track): TurnType =
        (entry.getTag(KEY_TURN_TYPE) as? Int)?.let { TurnType.fromId(it) } ?: TurnType.UNDEFINED

    /** Sets the turn instruction [entry] stands for. */
    @JvmStatic
    fun setTurnType(entry: Track, type: TurnType) {
        entry.setTag(KEY_TURN_TYPE, type.id)
    }

    /** Index of the track point [entry] sits at, -1 when unknown. */
    @JvmStatic
    fun indexOf(entry: Track): Int = entry.startIndex

    /**
     * Turn instruction of the point [point] (a waypoint of a track keeps it among its parameters,
     * see [CoursePointUtils.turnDirection]), [TurnType.UNDEFINED] when it has none.
     */
    @JvmStatic
    fun getTurnType(point: ProfileRecord): TurnType = CoursePointUtils.turnDirection(point)

    /** Sets the turn instruction the point [point] stands for ([CoursePointUtils.setTurn]). */
    @JvmStatic
    fun setTurnType(point: ProfileRecord, type: TurnType) {
        CoursePointUtils.setTurn(point, type)
    }

    /** Drops the marker of the point [point], so it is drawn with the icon it is given. */
    @JvmStatic
    fun resetIcon(point: ProfileRecord) {
        point.marker = null
    }

    /**
     * Index of the track point the point [point] sits at (its parameter 100), [Int.MIN_VALUE]
     * when it has none.
     */
    @JvmStatic
    fun getIndex(point: ProfileRecord): Int =
        point.getParameter(100)?.trim()?.toIntOrNull() ?: Int.MIN_VALUE

    /** Time (s) from the point [point] to the next one (its parameter 102), 0 when unknown. */
    @JvmStatic
    fun getDuration(point: ProfileRecord): Int =
        point.getParameter(102)?.trim()?.toIntOrNull() ?: 0

    /** [type] is a turn instruction (not [TurnType.UNDEFINED]). */
    @JvmStatic
    fun hasTurn(type: TurnType): Boolean = type != TurnType.UNDEFINED

    /** The flag field [field] of [entry] is set. */
    @JvmStatic
    fun hasFlag(entry: Track, field: Byte): Boolean = entry.getBoolean(field.toInt())

    /** Tag key of a point whose turn instruction is not announced. */
    private const val KEY_SILENT = "turn_silent"

    /** The turn instruction of [entry] is announced (the guidance speaks it). */
    @JvmStatic
    fun isAnnounced(entry: Track): Boolean = entry.getTag(KEY_SILENT) != true
}
