package o

/**
 * A map's info with its distance to a place, ordered nearest first: 0 for maps whose bounds hold
 * the place.
 */
class MapDistance(private val map: MapSourceInfo, place: Geometry) : Comparable<MapDistance> {

    private val distance: Double = if (map.bounds.contains(place)) 0.0 else map.bounds.distance(place)

    fun getMap(): MapSourceInfo = map

    override fun compareTo(other: MapDistance): Int = distance.compareTo(other.distance)
}
