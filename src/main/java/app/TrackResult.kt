package app

import o.TrackPoint

/**
 * A place picked in the location picker: the location source it was picked from ([code]), its
 * name and its point.
 */
class TrackResult(val code: Int, val name: String, val point: TrackPoint)
