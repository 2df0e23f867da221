package o

/**
 * Definition of a route to compute ([RouteCalculator]): the navigate-to screen's request, its
 * points in order with the guide and storing options.
 */
typealias RouteConverter = common.NavigationRequest
