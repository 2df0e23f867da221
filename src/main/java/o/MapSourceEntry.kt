package o

/**
 * Container for Map information and its area distance from
 * given location.
 */
class MapSourceEntry(
    val info: MapSourceInfo,
    gt: Geometry
) : Comparable<MapSourceEntry> {
    /**
     * If current view intersects with this map area.
     */
    private var intersects = false

    /**
     * Distance from current view in kilometers.
     */
    private var distanceKm = 0

    /**
     * Map area, set only if current view intersects with this map.
     */
    private var extent = 0.0

    /**
     * If current source is of the preferred source type.
     */
    private var isPreferredSource = false

    /**
     * Default constructor.
     *
     * @param info original map source information.
     * @param gt   current item location.
     */
    init {
        update(gt)
    }

    override fun compareTo(other: MapSourceEntry): Int {
        return compareWith(other)
    }

    /**
     * Update values in this instance.
     *
     * @param currentPos current location.
     */
    private fun update(currentPos: Geometry) {
        // update intersection
        intersects = JtsGeometryUtils.intersects(info.bounds,
            currentPos)

        // update extent
        if (intersects) {
            // extent stays 0.0 when not intersecting; it is compared only when both entries
            // intersect.
            extent = info.bounds.area
        }

        // update distance
        val pm = JtsGeometryUtils.nearestOn(
            info.bounds,
            currentPos
        )
        if (pm == null) {
            // Without a closest point, the entry sorts last among non-intersecting entries.
            distanceKm = Int.MAX_VALUE
        } else {
            val g = currentPos.centroid()
            // Metres are converted to whole kilometres by truncation, e.g. 1999 m gives 1.
            distanceKm = (Geodesy.distance(
                pm.x,
                pm.y,
                g.longitude(),
                g.latitude()
            ) / 1000.0).toInt()
        }

        // update source type information
        isPreferredSource = MapSourceUtils.getSource(info) == VectorMapFile.Source.DRADENIA
    }

    /**
     * Comparing method used for sorting sources according to position.
     *
     * @param item object to compare to
     * @return compare result (-1, 0, 1)
     */
    fun compareWith(item: MapSourceEntry): Int {
        // Intersecting entries sort first. Between two intersecting ones, an area more than 5
        // times smaller sorts first: 10 against 60 gives -1, while 10 against 40 falls through to
        // source type.
        if (intersects && item.intersects) {
            // rank by map area
            if (extent * 5 < item.extent) {
                return -1
            }
            if (extent > item.extent * 5) {
                return 1
            }

            // rank by source type
            if (isPreferredSource && !item.isPreferredSource) {
                return -1
            }

            // rank by area distance
            return if (!isPreferredSource && item.isPreferredSource) {
                1
            } else when {
                // Here a larger distance sorts first, the reverse of the non-intersecting case
                // below.
                distanceKm < item.distanceKm -> 1
                distanceKm > item.distanceKm -> -1
                else -> 0
            }
        } else if (intersects && !item.intersects) {
            // one option is in current locations
            return -1
        } else if (!intersects && item.intersects) {
            // one option is in current locations
            return 1
        } else if (!intersects) {
            // neither object intersects
            when {
                distanceKm < item.distanceKm -> {
                    return -1
                }
                distanceKm > item.distanceKm -> {
                    return 1
                }
            }
        }
        // Two non-intersecting entries at the same whole-kilometre distance compare as equal.
        return 0
    }

}
