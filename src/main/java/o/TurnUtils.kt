package o

/** Turn instructions of a track's waypoints. */
object TurnUtils {

    /**
     * The turn met at the same place when the track is driven the other way: left and right
     * swap. Straight on and pass-place stay; every other turn has no reverse (UNDEFINED).
     */
    @JvmStatic
    fun reverseTurn(turn: TurnDirection): TurnDirection = when (turn) {
        TurnDirection.CONTINUE_STRAIGHT -> TurnDirection.CONTINUE_STRAIGHT
        TurnDirection.LEFT_SLIGHT -> TurnDirection.RIGHT_SLIGHT
        TurnDirection.LEFT -> TurnDirection.RIGHT
        TurnDirection.LEFT_SHARP -> TurnDirection.RIGHT_SHARP
        TurnDirection.RIGHT_SLIGHT -> TurnDirection.LEFT_SLIGHT
        TurnDirection.RIGHT -> TurnDirection.LEFT
        TurnDirection.RIGHT_SHARP -> TurnDirection.LEFT_SHARP
        TurnDirection.STAY_LEFT -> TurnDirection.STAY_RIGHT
        TurnDirection.STAY_RIGHT -> TurnDirection.STAY_LEFT
        TurnDirection.EXIT_LEFT -> TurnDirection.EXIT_RIGHT
        TurnDirection.EXIT_RIGHT -> TurnDirection.EXIT_LEFT
        TurnDirection.RAMP_ON_LEFT -> TurnDirection.RAMP_ON_RIGHT
        TurnDirection.RAMP_ON_RIGHT -> TurnDirection.RAMP_ON_LEFT
        TurnDirection.MERGE_LEFT -> TurnDirection.MERGE_RIGHT
        TurnDirection.MERGE_RIGHT -> TurnDirection.MERGE_LEFT
        TurnDirection.PASS_PLACE -> TurnDirection.PASS_PLACE
        else -> TurnDirection.UNDEFINED
    }

    /**
     * A waypoint that is a maneuver: it has a turn other than the no-maneuver kinds; a
     * pass-place counts only with [includePassPlace].
     */
    @JvmStatic
    fun isNavigationPoint(profile: ProfileRecord?, includePassPlace: Boolean): Boolean {
        val turn = CoursePointUtils.turnDirection(profile ?: return false)
        return turn != TurnDirection.UNDEFINED && turn != TurnDirection.NO_MANEUVER &&
            turn != TurnDirection.NO_MANEUVER_NAME_CHANGE && turn != TurnDirection.ENTER_STATE &&
            (includePassPlace || turn != TurnDirection.PASS_PLACE)
    }
}
