package app

import o.TrackPoint

/**
 * Checks of geographic values.
 */
object GeoMath {

    /** A point is valid when it stands inside the coordinate ranges and is not the empty 0,0. */
    fun isValid(point: TrackPoint?): Boolean =
            point != null && DistanceChecker.isValid(point.lon, point.lat)
}

/**
 * Range checks of coordinates.
 */
object DistanceChecker {

    /**
     * Longitude within -180..180 and latitude within -90..90; 0,0 (the "no coordinates" value of
     * links like "geo:0,0?q=name") is not valid.
     */
    fun isValid(lon: Double, lat: Double): Boolean =
            lon in -180.0..180.0 && lat in -90.0..90.0 && !(lon == 0.0 && lat == 0.0)
}
