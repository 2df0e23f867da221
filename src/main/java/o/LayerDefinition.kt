/*
 * Builds the layer geometry at construction. A "wkt" prefix before the first colon sends the
 * remainder to the WKT parser; any other string is read as tracks and converted.
 */
package o
import app.Logger4

class LayerDefinition(val zoom: Int, geometry: String) {

    var layerGeometry: Geometry? = null
        private set

    init {
        val prefix = if (geometry.contains(":")) {
            geometry.substring(0, geometry.indexOf(":"))
        } else {
            ""
        }

        if (StringUtils.matches(prefix, "wkt")) {
            layerGeometry = JtsGeometryUtils.parseWkt(geometry.substring(geometry.indexOf(":") + 1))
        } else {
            val adapterCatalog = TrackReader.parse(geometry)
            // Each valid track overwrites layerGeometry, so the last track with at least three
            // points wins, and it stays null if none qualifies.
            for (catalogAdapter in adapterCatalog) {
                handleLoadedTrack(catalogAdapter)
            }
        }
    }

    private fun handleLoadedTrack(track: TrackRecord?) {
        // Null or sub-three-point tracks are logged and skipped, keeping any earlier geometry.
        if (track == null || track.pointCount() < 3) {
            Logger4.d("handleLoadedTrack($track), invalid track object")
            return
        }

        layerGeometry = GeometryConverter.convert(track.data())
    }

    override fun toString(): String {
        return "LayerDefinition[zoom: ${zoom}geom: ${layerGeometry?.numPoints()}]"
    }
}
