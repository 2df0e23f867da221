/*
 * Pairs a track with a route point that may be null.
 */
package app

import o.RoutePoint
import o.Track2

class TrackRoutePair(val track: Track2, val route: RoutePoint?) {

}
