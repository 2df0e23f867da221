package o

/**
 * Checks on boxes of geographic coordinates.
 */
object BoundsUtils {

    /**
     * @return true if both boxes are given and share some part (touching edges count)
     */
    @JvmStatic
    fun intersects(first: GeoBounds?, second: GeoBounds?): Boolean {
        if (first == null || second == null) {
            return false
        }
        return first.minLon <= second.maxLon && second.minLon <= first.maxLon &&
                first.minLat <= second.maxLat && second.minLat <= first.maxLat
    }
}
