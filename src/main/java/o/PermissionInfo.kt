/*
 * Helpers for navigation points stored as Track objects. Their turn type is read and written
 * through IconNames. A turn type can be stored as a string of the form "navig:" plus its code, and
 * parseNavigation reverses that form. getIconRes and iconRes map a turn type to a direction
 * drawable. getLabel and getNavigationText produce the display text, using the point's own name
 * for pass places and localized turn text for everything else.
 */
package o

object PermissionInfo {

    /**
     * A point counts as valid only when its turn type is set (not UNDEFINED) and its IconNames
     * status equals 0.
     */
    fun hasValidStatus(point: Track): Boolean {
        return IconNames.getTurnType(point) !== TurnType.UNDEFINED && IconNames.getStatus(point) == 0
    }

    /**
     * Turns a point into a navigation point: it sets the name from the navigation-name text
     * resource, sets the flags and gives it CONTINUE_STRAIGHT as its starting turn type.
     */
    fun prepare(point: Track) {
        val s = TextResources.getString(InstallConstraints.NAVIGATION_NAME)
        point.name = s
        point.setFlags(100, 0)
        IconNames.setTurnType(point, TurnType.CONTINUE_STRAIGHT)
    }

    fun isArrival(point: Track?): Boolean {
        // A null point yields a null turn type, so the method returns false rather than failing.
        val c = if (point != null) IconNames.getTurnType(point) else null
        return (c === TurnType.ARRIVE_DEST) || (c === TurnType.ARRIVE_DEST_LEFT) || (c === TurnType.ARRIVE_DEST_RIGHT)
    }

    /**
     * Marks the point as a pass place, with the temporary flag defaulting to true. The point gets
     * the waypoint-style icon only when it has no title yet, so an existing title is kept.
     */
    fun applyPassPlace(point: Track, temporary: Boolean = true) {
        IconNames.setTurnType(point, TurnType.PASS_PLACE)
        IconNames.setFlag(point, temporary)
        if (IconNames.getTitle(point).isEmpty()) {
            ShortcutHelper.show(point, "icon_direction_down.png")
        }
    }

    fun toNavigationCode(t: TurnType): String {
        // For example, a turn type whose code is 5 becomes "navig:5".
        return "navig:" + t.code
    }

    fun parseNavigation(s: String?): TurnType {
        // Input that is null or lacks the prefix gives UNDEFINED. Otherwise the text after the
        // six-character prefix is parsed as a code. A turn type that InstallConstraints does not
        // treat as known is also reduced to UNDEFINED.
        if (s != null && s.startsWith("navig:")) {
            val s1 = s.substring("navig:".length)
            val code = IntParser.parse(s1)
            val turnType = TurnType.getByCode(code)
            return if (InstallConstraints.isKnown(turnType)) turnType else TurnType.UNDEFINED
        }
        return TurnType.UNDEFINED
    }

    fun getIconRes(point: Track): Int {
        return iconRes(IconNames.getTurnType(point))
    }

    /**
     * A null or unlisted turn type falls through to the unknown icon. Several types share a
     * drawable: STAY_STRAIGHT, RAMP_STRAIGHT and MERGE reuse the straight arrow, and the ramp-on
     * types reuse the slight-turn arrows.
     */
    fun iconRes(t: TurnType?): Int {
        when (t) {
            TurnType.ARRIVE_DEST, TurnType.ARRIVE_DEST_LEFT, TurnType.ARRIVE_DEST_RIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_finish
            TurnType.CONTINUE_STRAIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_straight
            TurnType.LEFT_SLIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_left_1
            TurnType.LEFT -> return com.dradenia.locus.core.R.drawable.ic_direction_left_2
            TurnType.LEFT_SHARP -> return com.dradenia.locus.core.R.drawable.ic_direction_left_3
            TurnType.RIGHT_SLIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_right_1
            TurnType.RIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_right_2
            TurnType.RIGHT_SHARP -> return com.dradenia.locus.core.R.drawable.ic_direction_right_3
            TurnType.STAY_LEFT -> return com.dradenia.locus.core.R.drawable.ic_direction_stay_left
            TurnType.STAY_RIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_stay_right
            TurnType.STAY_STRAIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_straight
            TurnType.U_TURN -> return com.dradenia.locus.core.R.drawable.ic_direction_turnaround
            TurnType.U_TURN_LEFT -> return com.dradenia.locus.core.R.drawable.ic_direction_turnaround_left
            TurnType.U_TURN_RIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_turnaround_right
            TurnType.EXIT_LEFT -> return com.dradenia.locus.core.R.drawable.ic_direction_exit_left
            TurnType.EXIT_RIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_exit_right
            TurnType.RAMP_ON_LEFT -> return com.dradenia.locus.core.R.drawable.ic_direction_left_1
            TurnType.RAMP_ON_RIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_right_1
            TurnType.RAMP_STRAIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_straight
            TurnType.MERGE_LEFT -> return com.dradenia.locus.core.R.drawable.ic_direction_merge_left
            TurnType.MERGE_RIGHT -> return com.dradenia.locus.core.R.drawable.ic_direction_merge_right
            TurnType.MERGE -> return com.dradenia.locus.core.R.drawable.ic_direction_straight
            TurnType.ROUNDABOUT_EXIT_1 -> return com.dradenia.locus.core.R.drawable.ic_direction_roundabout_1
            TurnType.ROUNDABOUT_EXIT_2 -> return com.dradenia.locus.core.R.drawable.ic_direction_roundabout_2
            TurnType.ROUNDABOUT_EXIT_3 -> return com.dradenia.locus.core.R.drawable.ic_direction_roundabout_3
            TurnType.ROUNDABOUT_EXIT_4 -> return com.dradenia.locus.core.R.drawable.ic_direction_roundabout_4
            TurnType.ROUNDABOUT_EXIT_5 -> return com.dradenia.locus.core.R.drawable.ic_direction_roundabout_5
            TurnType.ROUNDABOUT_EXIT_6 -> return com.dradenia.locus.core.R.drawable.ic_direction_roundabout_6
            TurnType.ROUNDABOUT_EXIT_7 -> return com.dradenia.locus.core.R.drawable.ic_direction_roundabout_7
            TurnType.ROUNDABOUT_EXIT_8 -> return com.dradenia.locus.core.R.drawable.ic_direction_roundabout_8
            TurnType.PASS_PLACE -> return com.dradenia.locus.core.R.drawable.ic_direction_waypoint
            else -> return com.dradenia.locus.core.R.drawable.ic_direction_unknown
        }
    }

    fun getLabel(point: Track): String {
        val t = IconNames.getTurnType(point)
        // Pass places are labelled with the point's own name; every other type uses the generic
        // text for its turn type.
        return if (t === TurnType.PASS_PLACE) {
            point.name
        } else getNavigationText(t)
    }

    fun getNavigationText(t: TurnType): String {
        // The method never returns null: UNDEFINED, or a turn type with no default text, gives an
        // empty string.
        return if (t === TurnType.UNDEFINED) {
            ""
        } else {
            NavigationTexts.getDefault().getText(t) ?: ""
        }
    }
}
