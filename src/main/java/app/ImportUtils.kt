package app

/**
 * Files the import reads, known by their ending.
 */
object ImportUtils {

    private val SUPPORTED = listOf(".kml", ".kmz", ".gpx", ".zip", ".csv", ".shp", ".geojson", ".json", ".tcx")

    fun isSupportedUri(uri: String): Boolean {
        val path = uri.substringBefore('?').lowercase()
        return SUPPORTED.any { path.endsWith(it) }
    }
}
