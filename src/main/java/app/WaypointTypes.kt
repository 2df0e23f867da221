package app

import com.dradenia.locus.core.R

/**
 * Types of the waypoints of a geocache, as the cache's data names them (the type text is also
 * the name shown to the user).
 */
object WaypointTypes {

    // the types the app handles, in the order they are listed
    private val TYPES = listOf(
            "Physical Stage",
            "Virtual Stage",
            "Question to Answer",
            "Stages of a Multicache",
            "Final Location")

    /**
     * All known waypoint types.
     */
    fun types(): List<String> = TYPES

    /**
     * Suffix of the settings keys of [type]: the type in capitals, spaces replaced by '_'
     * ("Final Location" gives "FINAL_LOCATION").
     */
    fun suffix(type: String): String = type.trim().uppercase().replace(' ', '_')

    /**
     * Name of [type] shown to the user.
     */
    fun name(type: String): String = type

    /**
     * Icon of [type] (drawable resource).
     */
    fun icon(type: String): Int = R.drawable.ic_symbol_points

    /** The point stands apart from its track (it sits at none of its points). */
    fun isStandalone(point: o.ProfileRecord): Boolean = o.IconNames.getIndex(point) < 0

    /** The point is passed in its direction only: a navigation point with a maneuver. */
    fun needsDirectionCheck(point: o.ProfileRecord): Boolean = o.NavPointUtils.isManeuver(point, false)
}
