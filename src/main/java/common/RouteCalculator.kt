package common

import o.GuideSession
import o.Navigation
import o.RoutePoint
import app.Logger4

/**
 * Computes the navigations the navigate-to screen asks for. No routing service is reached from
 * here, so the way leads as the crow flies, as offline: the main map's guide goes to the request's
 * destination (its last point); a navigation ([RouteType.TYPE_NAVIGATION]) marks that guide as
 * the running [Navigation].
 */
object RouteCalculator {

    /** Starts the navigation of [request]; false when it has no start and destination. */
    @JvmStatic
    fun calculate(request: NavigationRequest): Boolean {
        if (request.points.size < 2) {
            Logger4.w("RouteCalculator", "calculate(), not enough points: ${request.points.size}")
            return false
        }
        val target = request.points[request.points.size - 1]
        val point = RoutePoint(true, target.location ?: return false)
        point.name = target.name
        GuideSession.main.guideTo(point)
        Navigation.isActive = request.guideType == RouteType.TYPE_NAVIGATION
        return true
    }
}
