/*
 * Handles map-ready and map-tap events, but only while camera control is enabled in the
 * preferences: readiness resets the camera state.
 */
package o

open class DefaultMapListener : StoreItemsListener {
    override fun onMapReady(mapView: MapScreenView) {
        if (PrefsRegistry.cameraControl().isEnabled()) {
            mapView.mapContent().camera().resetState()
        }
    }

    override fun onMapTapped(mapView: MapScreenView, location: Geometry.Point, screenSize: Geometry.Size) {
        if (PrefsRegistry.cameraControl().isEnabled()) {
            // When the layer is set to show on tap, a tap stops camera animation and shows the
            // layer instead of zooming.
            if (MapSettings.showLayerOnTap().value()) {
                mapView.mapContent().camera().stopAnimation()
                mapView.setLayerVisible(true, MapVisibility.Trigger.USER_TAP)
                return
            }
            mapView.mapContent().camera().zoomAt(
                    2.0, x = location.x().toFloat(), y = location.y().toFloat())
        }
    }
}
