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
}
