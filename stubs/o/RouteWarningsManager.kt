package o

/**
 * Stands in for the route warnings service (warnings along a route on the map, in the route
 * planner and in navigation), which the first commit holds nowhere: it knows no warnings, so a
 * refresh finds none.
 */
object RouteWarningsManager {

    /** Look the warnings up again ([force]: even if nothing changed); none are known here. */
    fun refresh(force: Boolean) {}
}

/** The route warnings service. */
fun getRouteWarningsManager(): RouteWarningsManager = RouteWarningsManager
