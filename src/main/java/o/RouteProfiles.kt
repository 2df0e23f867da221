package o

import com.dradenia.locus.core.R

/**
 * A source a route can be computed with (a routing profile of a route type), as the compute
 * route dialog offers it: its [id] (the route type), name and icon; [ids] are the route types
 * whose route gets navigation commands, null when none does (the "do not compute" source).
 */
class RouteSource(val id: Int, val name: CharSequence, val icon: Int, val ids: IntArray?) {

    /** The route can be computed with this source (the route engine computes every type). */
    fun isEnabled(): Boolean = ids != null
}

/**
 * The routing profiles of the navigation: car, cycle and foot (the route types of [RouteTypes]).
 */
object RouteProfiles {

    /** Id of the source that computes no route (the compute route dialog's "do not compute"). */
    const val NO_COMPUTE = 100

    /** Profiles in the order the compute route dialog shows them. */
    fun sources(): List<RouteSource> = listOf(
        source(12, ResourceUtils.getString(R.string.activity_transport_car), R.drawable.ic_type_car),
        source(20, ResourceUtils.getString(R.string.cycling), R.drawable.ic_type_cycle),
        source(15, ResourceUtils.getString(R.string.walking), R.drawable.ic_type_walking))

    private fun source(id: Int, name: CharSequence, icon: Int) = RouteSource(id, name, icon, intArrayOf(id))

    /** The source that computes no route. */
    fun noCompute(): RouteSource =
        RouteSource(NO_COMPUTE, ResourceUtils.getString(R.string.no_compute), R.drawable.var_empty, null)

    /** Route type of the profile [guide] navigates with ([RouteSettings]' type without one). */
    fun getProfileIndex(guide: TrackGuide?): Int =
        guide?.getSpeedProfile() ?: RouteSettings.DEFAULT_ROUTE_TYPE

    /** Profile of route type [id]: the car, cycle or foot profile of its group, else the car one. */
    fun getProfile(id: Int): RouteSource {
        val all = sources()
        return when {
            RouteTypes.isCycle(id) -> all[1]
            RouteTypes.isFoot(id) -> all[2]
            else -> all[0]
        }
    }

    /** Icon of the profile of route type [id]. */
    fun getProfileIcon(id: Int): Int = getProfile(id).icon

    /**
     * Navigates [guide] with the profile of route type [profileId] from now on: its track gets
     * that route type and its route is computed again. Without a guide along a track, or for the
     * source that computes no route, nothing changes.
     */
    fun select(guide: Guide?, profileId: Int) {
        if (guide !is TrackGuide || profileId == NO_COMPUTE) {
            return
        }
        guide.getTrack().mode = profileId
        guide.guideRouteType.recalculate(true)
    }
}
