package app

import o.Location2

/**
 * A place of a route to compute: its type, title and location (see `ComputeRouteRequest.addPlace`);
 * a [PlaceList] holds several.
 */
data class Place(
    val type: Int,
    val title: CharSequence,
    val location: Location2
)
