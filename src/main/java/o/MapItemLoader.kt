/*
 * Shows a feature on a map view. It builds an overlay group holding the feature layer, with the
 * bounds id selected, plus one waypoint-styled painter per read geometry. It hands that group to
 * the map item manager, then queues an overlay over a padded outline whose callback animates the
 * camera.
 */
package o

object MapItemLoader {
    @JvmStatic
    fun loadMapItem(
        map: MapControl,
        dataSourceId: String,
        layer: Feature,
        bounds: Bounds,
        readGeometries: List<Geometry>
    ) {
        d(this) { "loadMapItem($map)" }

        val overlayGroup = OverlayGroup()
        overlayGroup.add(
            "main",
            FeatureLayer(
                Session.getCurrent().projectHolder().get()!!,
                layer
            ).apply { selectedIds = LongArrayList().apply { add(bounds.id()) } }
        )

        readGeometries.forEach { geometry ->
            overlayGroup.add(
                "GEOM_${geometry.hashCode()}",
                ItemsPainter(geometry)
                    .apply { setStyle(GeometryStyle.WAYPOINT.style) })
        }

        MapItemManager.loadMapItem(
            map.mapView,
            dataSourceId,
            overlayGroup
        )

        // Throws if the bounds yield no geometry.
        val geometry = bounds.toGeometry()!!
            .let {
                // With no read geometries, the bounds shape alone is used and the union is
                // skipped.
                if (readGeometries.isNotEmpty()) {
                    it.union(aWF.`MediaSessionCompat$Token`(readGeometries))
                } else {
                    it
                }
            }
            .simplify()
            .let { GeometryBuffer.buffer(it, 110.0, true) }
        map.enqueue(CalibrationOverlay(geometry) { camera -> camera.animate(CameraAnimator.MEDIUM) })
    }
}
