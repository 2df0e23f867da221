package o

/** Names and data of the turn instructions a track's waypoints carry. */
object TurnInstructions {

    /** Generated name of a waypoint for [turn] (the turn's name, for example "left_slight"). */
    @JvmStatic
    fun turnName(turn: TurnDirection): String = turn.getName()

    /** The waypoint marks the end of the track (an arrival). */
    @JvmStatic
    fun isTrackEnd(profile: ProfileRecord): Boolean = when (CoursePointUtils.turnDirection(profile)) {
        TurnDirection.ARRIVE_DEST, TurnDirection.ARRIVE_DEST_LEFT, TurnDirection.ARRIVE_DEST_RIGHT -> true
        else -> false
    }

    /** Gives [profile] the route type ([RoutePoint.extra]) of the marker it was made from. */
    @JvmStatic
    fun setExtras(profile: ProfileRecord, extra: Int) {
        CoursePointUtils.setCategoryId(profile, extra)
    }

    /** A waypoint with a turn and no name of its own takes the turn's name. */
    @JvmStatic
    fun refresh(profile: ProfileRecord) {
        val turn = CoursePointUtils.turnDirection(profile)
        if (turn != TurnDirection.UNDEFINED && profile.name.isEmpty()) profile.name = turnName(turn)
    }
}
